/*
 * Plays a local video file given by path, resuming from a position stored per courseware and user,
 * and records progress when the activity is destroyed. onCreate reads the saved position through
 * baseDao, sizes the view to the screen and builds the controls; the media controller's show and
 * hide also add and remove a title bar as a separate window. onPause samples the position and
 * percentage, onCompletion marks them finished, and onDestroy writes them through
 * addEndPlayVideoLog, uploads logs over Wi-Fi once finished, and deletes the video file. Back
 * presses before the end pause playback and ask, through one reused dialog, whether to leave or
 * resume.
 */
package com.norrotra.sxlxwx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseLogDao;
import com.norrotra.sxlxwx.event.CustomVideoView;
import com.norrotra.sxlxwx.service.threads.AnswerThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 播放video
 */
public class PlayVideoActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, DialogInterface.OnClickListener {

	/**
	 * Stays null when the intent has no videoPath, which is why onResume and onPause check it
	 * before use.
	 */
	private CustomVideoView playVideoView; // 视频播放控件

	private MediaController mMediaController;// 播放控制

	// 用于获取学习记录
	private AnswerThreadService answerThreadService;

	private BaseDao baseDao;

	/**
	 * Built on the first unfinished back press in comeBack and reused afterwards; cancelled in
	 * onDestroy.
	 */
	private AlertDialog alertDialog;

	private File videofile = null;

	private TextView titleView = null;

	// 最后一次播放的位置,如果播放完成就是 0
	private int last_position = 0;
	// 进度百分比,根据此参数，判断当前是否播放完成
	private int position_percentage = 0;

	private WindowManager mWindowManager;

	/** 离线播放的标识 */
	public static final int OFFLINE_PLAY = 0;

	/**
	 * Title bar inflated once in initControls; it is shown as its own window only while the media
	 * controller is showing.
	 */
	private View head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a path no layout is set and every view field stays null; only the error is
		// shown.
		if (getIntentString("videoPath") == null) {
			alertError();
		} else {
			setContentView(R.layout.play_video);
			// baseDao must be assigned before getPosition, which reads the saved position through
			// it.
			baseDao = ControlsUtils.getSdBaseDao(this);

			// 获取最后一次播放的位置
			last_position = getPosition();

			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			playVideoView = (CustomVideoView) findViewById(R.id.playVideoViewId);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			playVideoView.minWidth = dm.widthPixels;
			playVideoView.minHeight = dm.heightPixels;

			// Used only by uploadCoursewareLog to collect the learning log data.
			answerThreadService = new AnswerThreadService(null, this);
			videofile = new File(getIntentString("videoPath"));
			playVideoView.setOnErrorListener(this);
			// initControls reads videofile's absolute path, so the file must be set first.
			initControls();
		}
	}

	@Override
	public BaseDao getBaseDao() {
		return baseDao;
	}

	/**
	 * 添加播放课件log
	 * 
	 * @param state
	 */
	public void addEndPlayVideoLog(final int state) {
		// One baseDao.execute call does both steps: if the video reached 100 percent a learn log
		// is added with the literal 2 and the given state, then the last position is saved, which
		// is 0 after completion. If the add fails the thrown exception skips the position update
		// and is only printed here.
		try {
			baseDao.execute(new BaseDao.CustomExecuteInterface() {
				@Override
				public Object execute(SQLiteDatabase db) {
					if (position_percentage == 100
							&& !CourseLogDao.addCourseLearnLog(db,
									2, state,
									getIntentString("coursewareId"),
									getCurrUserId(), getIntentString("courseid"))) {
						throw new NullPointerException("添加课件日记错误");
					}
					CourseLogDao.updateOrAddLastPlayPosition(db,
							last_position, getIntentString("coursewareId"),
							getCurrUserId());
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化加载
	 */
	private void initControls() {
		playVideoView.setVideoPath(videofile.getAbsolutePath());
		// The overridden show adds head only when the controller is not yet showing, and hide
		// removes it only when showing, so the title window is never added twice or removed when
		// absent.
		mMediaController = new MediaController(this) {
			@Override
			public void show() {
				if (!isShowing()) {
					mWindowManager.addView(head, mDecorLayoutParams);
				}
				super.show();
			}

			@Override
			public void hide() {
				if (isShowing()) {
					try {
						// A failed removal is printed and ignored so that super.hide still runs.
						mWindowManager.removeView(head);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.hide();
			}
		};
		// head and its layout params are built once; initFloatingWindowLayout must run here
		// because show passes mDecorLayoutParams to addView.
		if (head == null) {
			head = getLayoutInflater().inflate(R.layout.head, null);
			titleView = (TextView) head.findViewById(R.id.title);
			initFloatingWindowLayout();
			titleView.setText(getIntentString("title"));
		}
		playVideoView.setMediaController(mMediaController);
		playVideoView.setOnCompletionListener(this);

	}

	private WindowManager.LayoutParams mDecorLayoutParams;

	private void initFloatingWindowLayout() {
		// Places the title window at the top with content height and translucent pixels, as an
		// application panel with no explicit token and no window animation.
		mDecorLayoutParams = new WindowManager.LayoutParams();
		WindowManager.LayoutParams p = mDecorLayoutParams;
		p.gravity = Gravity.TOP;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.x = 0;
		p.format = PixelFormat.TRANSLUCENT;
		p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		p.token = null;
		p.windowAnimations = 0;
	}

	@Override
	public void setScreenDirection() {
		// Makes the window full screen; no orientation is set here.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		// Playback starts, then seeks to the saved position. A value of 0 means no saved position
		// or a finished video, so it plays from the start. Without a video only the error shows.
		if (playVideoView != null) {
			playVideoView.start();
			if (last_position > 0) {
				playVideoView.seekTo(last_position);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Samples progress only while not finished and past position 0. Example: paused at 45000
		// ms of a 60000 ms video gives 45000 / 60000 * 100 = 75; at 59999 ms the result 99.998
		// truncates to 99, so only onCompletion ever sets 100.
		if (position_percentage != 100
				&& playVideoView != null
				&& playVideoView.getCurrentPosition() != 0) {
			last_position = playVideoView.getCurrentPosition();
			position_percentage = (int) (((double) playVideoView
					.getCurrentPosition() / playVideoView.getDuration()) * 100);
		}
		if (playVideoView != null)
			playVideoView.destroyDrawingCache();
		super.onPause();
	}

	/**
	 * 返回最后一次播放的位置
	 */
	public int getPosition() {
		// Returns 0 when the query throws, including a null result failing to unbox, so playback
		// then starts from the beginning.
		int position = 0;
		try {
			position = (Integer) baseDao
					.execute(new BaseDao.CustomExecuteInterface() {
						@Override
						public Object execute(SQLiteDatabase db) {
							return CourseLogDao.getPosition(db,
									getIntentString("coursewareId"),
									getCurrUserId());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	protected void onDestroy() {
		// The local log is written before any upload starts; any exception is printed so that
		// super.onDestroy still runs.
		try {
			addEndPlayVideoLog(position_percentage);
			if (position_percentage >= 100)
				wifiUploadCoursewareLog();
			// 删除视频文件
			if (mMediaController != null && videofile != null
					&& videofile.exists()) {
				videofile.delete();
			}
			if (alertDialog != null)
				alertDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true keeps VideoView from showing its own error dialog.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
			alertError(R.string.mediaErrorStr);
		else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			// An unknown error closes the activity, a server-died error only shows a message, and
			// any other code is ignored.
			exit();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks the video finished so onPause stops sampling, comeBack exits without asking, and
		// onDestroy logs position 0 and may upload.
		position_percentage = 100;
		last_position = 0;
		setResult(LessonActivity.VIDWO_PLAY_END_RETURN_CODE);
		exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here; comeBack decides between asking and leaving.
			comeBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void comeBack() {
		// Before the end the video pauses and the dialog offers a neutral button that exits and a
		// negative button that resumes, both handled in onClick; dismissing it with back leaves
		// playback paused.
		if (position_percentage < 100) {
			playVideoView.pause();
			if (alertDialog == null) {
				AlertDialog.Builder builder = getBuilder(getString(R.string.videoUnplayedCompletedALertErrorStr));
				builder.setNeutralButton(R.string.playVideoItem1Str, this);
				builder.setNegativeButton(R.string.playVideoItem2Str, this);
				builder.setCancelable(true);
				alertDialog = builder.show();
			} else
				alertDialog.show();
		} else
			super.comeBack();
	}

	/**
	 * wifi自动上传学习记录
	 */
	public void wifiUploadCoursewareLog() {
		// Uploads only when getAPNType reports Wi-Fi; any other value only prints a message.
		switch (JudgeUtils.getAPNType(this)) {
		case ConnectivityManager.TYPE_WIFI: {
			System.out
					.println("----------------------wift-------------上传学习记录");
			uploadCoursewareLog();
			break;
		}
		default: {
			System.out
					.println("----------------------不是wift，不上传学习记录--------------------------");
			break;
		}
		}
	}

	/**
	 * 上传记录
	 */
	@SuppressWarnings("rawtypes")
	public void uploadCoursewareLog() {
		try {
			// 获取学习记录
			final Map data = answerThreadService
					.getCourseLogData();
			if (data != null) {
				final String uploadCourseLogUrl = new StringBuilder(
						getString(R.string.domainName)).append(
						getString(R.string.uploadCourseLogUrl)).toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (data != null) {
								StringUtils.executionRequestPost(
										uploadCourseLogUrl, data);
							}
							System.out.println("上传记录成功");
						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("上传记录成失败");
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// BUTTON3 is the neutral button and BUTTON2 the negative one, as set up in comeBack.
		if (which == DialogInterface.BUTTON3) {
			exit();
		} else if (which == DialogInterface.BUTTON2) {
			playVideoView.start();
		}
	}

}
