/*
 * Lists the courseware of one course, read from a private per-course XML config into an
 * ExpandableListView with every group expanded, and runs one download task per courseware. Each
 * task is a DownloadStatusProcess kept in downloadTaskManagement under its courseware id. It asks
 * the server for the file URL, downloads to the item name plus a download extension in the video
 * directory, and renames the file to the bare name when done. Progress, success and errors go as
 * Messages to LessonHandle, with a "runMethod" key naming the action. onDestroy sets
 * isCloseActivity first, which stops progress reports and makes tasks still downloading save their
 * percentage in the user's preferences; it then resumes paused tasks on a background thread.
 */
package com.norrotra.sxlxwx.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.CoursewareListAdapter;
import com.norrotra.sxlxwx.adapter.holder.CoursewareListChildHolder;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.CoursewareThreadService;
import com.norrotra.sxlxwx.utils.BaseDownloadStatusListener;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.handle.LessonHandle;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * 课件列表页面
 */
public class LessonActivity extends BaseActivity {
	/**
	 * Result code expected from the player; onActivityResult acts on it only together with
	 * VIDWO_REQUEST_CODE.
	 */
	public static int VIDWO_PLAY_END_RETURN_CODE = 200;
	public static int VIDWO_REQUEST_CODE = 8;

	private TextView courserName;
	private ExpandableListView expandableListView;
	/** 因处理异步所用 */
	private CoursewareThreadService coursewareThreadService;
	private CoursewareListAdapter coursewareListAdapter = null;
	/**
	 * Shared by all tasks that end after close; the first one creates it and the one that empties
	 * the task map commits it.
	 */
	SharedPreferences.Editor editor = null;
	/**
	 * Set in onDestroy and read by download threads to stop reporting and to save progress instead
	 * of finishing normally.
	 */
	private boolean isCloseActivity = false;

	public CoursewareListAdapter getCoursewareListAdapter() {
		return coursewareListAdapter;
	}

	@Override
	public BaseThreadService getBaseThreadService(String runMethod) {
		if (coursewareThreadService == null) {
			coursewareThreadService = new CoursewareThreadService(runMethod, this);
		} else {
			coursewareThreadService.setRunMethod(runMethod);
		}
		return coursewareThreadService;
	}

	/**
	 * Data index 0 is the courseware id used as the task map key, index 2 goes into the download
	 * URL, and index 3 is the stored file name.
	 */
	public class DownloadStatusProcess extends BaseDownloadStatusListener {
		/**
		 * Last reported percentage, from 0 to 100 and rounded up.
		 */
		int currCompletionRate;
		CoursewareListChildHolder childHolder;
		List data;

		public DownloadStatusProcess(CoursewareListChildHolder childHolder, List data) {
			this.childHolder = childHolder;
			this.data = data;
		}

		/**
		 * 获取与下载线程相关的ExpandableListView View Item View Holder
		 * 
		 * @return
		 */
		public CoursewareListChildHolder getChildHolder() {
			return childHolder;
		}

		/**
		 * 获取源数据
		 * 
		 * @return
		 */
		public List getData() {
			return data;
		}

		public void beginDownload() {
		}

		/**
		 * 获取下载完成率
		 * 
		 * @return
		 */
		public int getCompletionRate() {
			return currCompletionRate;
		}

		@Override
		public void setProperty(Object... objs) {
			// Rebinds the task to another row holder while data stays, which is why the code
			// checks data == childHolder.data before touching the row.
			childHolder = (CoursewareListChildHolder) objs[0];
		}

		@Override
		public void run() {
			downloadCourseware();
		}

		/**
		 * 取消后执记操作
		 */
		@Override
		public void cancelAfterRun() {
			senChangeStatus(getString(R.string.noDownloadsStr));
		}

		@Override
		public void downloadSuccess(String fileName) {
			super.downloadSuccess(fileName);
			// The finished file is moved in the video directory to the bare name at index 3,
			// without the download extension.
			File videoStorageFile = new File(fileName);
			videoStorageFile.renameTo(new File(videoStorageDirectory, data.get(3) + ""));
			// Compares references, so success is posted only while the row still shows this task's
			// courseware.
			if (data == childHolder.data) {
				Message msg = getHandler().obtainMessage();
				msg.obj = this;
				msg.getData().putString("statusExplanation", getString(R.string.yiDownloadedStr));
				msg.getData().putString("runMethod", "downloadSuccess");
				getHandler().sendMessage(msg);
			}
		}

		@Override
		public void downloadError(Exception ex) {
			super.downloadError(ex);
			Message msg = getHandler().obtainMessage();
			msg.obj = this;
			msg.getData().putString("runMethod", "downloadError");
			// HTTP 416 means the requested range cannot be served, so the partial file is deleted
			// and the next attempt does not resume from it.
			if (ex instanceof ClientProtocolException) {
				if ("416".equals(ex.getMessage())) {
					File file = new File(videoStorageDirectory, data.get(3) + getString(R.string.downloadExtensionStr));
					if (file.exists()) {
						file.delete();
					}
				}
				msg.getData().putString("downloadErrorStr", getString(R.string.networkConnectionErrorStr));
			} else if (ex instanceof IOException) {
				msg.getData().putString("downloadErrorStr", getString(R.string.sdCardAccessErrorStr));
			} else {
				msg.getData().putString("downloadErrorStr", ex.toString());
			}
			getHandler().sendMessage(msg);
		}

		/**
		 * 送发当前一个下载线程百分率
		 * 
		 * @param completionRate
		 */
		public boolean downloadStatusChange(double completionRate) {
			// After close the result is forced to false, whatever the base class decided. Example:
			// a rate of 0.421 gives ceil(42.1) = 43, sent as "43" plus the percentage string.
			boolean returnBoolean = super.downloadStatusChange(completionRate);
			if (isCloseActivity) {
				returnBoolean = false;
			} else {
				currCompletionRate = (int) Math.ceil((100 * completionRate));
				if (returnBoolean) {
					if (data == childHolder.data) {
						senChangeStatus(currCompletionRate + getString(R.string.percentageStr));
					}
				}
			}
			return returnBoolean;
		}

		/**
		 * 送发修改状态
		 * 
		 * @param statusExplanation
		 */
		public void senChangeStatus(String statusExplanation) {
			Message msg = getHandler().obtainMessage();
			msg.obj = this;
			msg.getData().putString("statusExplanation", statusExplanation);
			msg.getData().putString("runMethod", "downloadChangeStatus");
			getHandler().sendMessage(msg);
		}

		/**
		 * 下载并保存课件资源
		 */
		public void downloadCourseware() {
			// The task's own item, not the row's, which may show another courseware by now.
			String videoDownloadUrlStr = getString(R.string.videoDownloadUrlStr1, getCurrUserId(), data.get(2), StringUtils.getSignature(), ControlsUtils.getNowIsLogin(LessonActivity.this));
			try {
				// The reply is parsed into a local list that shadows the field, so its element 0
				// is taken as the file URL while this.data still supplies the file name.
				List data = (List) SaxXMLReader.getObject(StringUtils.executionRequest(getString(R.string.domainName) + videoDownloadUrlStr).getContent());
				// The fetch may take long, so the download is skipped if the activity closed in
				// the meantime.
				if (!isCloseActivity) {
					StringUtils.downloadFile(this, "" + data.get(0), new File(videoStorageDirectory, this.data.get(3) + getString(R.string.downloadExtensionStr)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A refused or failed request ends the task with its error, so the row does not stay
				// "downloading".
				endDownload(e, false);
			}
		}

		@Override
		public String toString() {
			return data.toString();
		}

		/**
		 * 结束下载操作，更新成功或者失败
		 * 
		 * @param returnData
		 *            任务返回的参数，如果下载成功 returnData就是存入本地的文件名
		 * @param runSuccess
		 *            是否执行成功
		 */
		public void endDownload(Object returnData, boolean runSuccess) {
			// After close, a task still downloading stores its percentage without calling the base
			// endDownload. Example: courseid "12", courseware id 7 and 43% store 43 under the key
			// "127".
			if (isCloseActivity) {
				switch (getTaskStatus()) {
				case DOWNLOAD_STATUS:
					if (editor == null) {
						editor = getCurrUserSharedPreferences().edit();
					}
					editor.putInt(getIntentString("courseid") + data.get(0), currCompletionRate);
					break;
				}
			} else {
				super.endDownload(returnData, runSuccess);
			}
			// The task always leaves the map, so the last task to end after close sees a size of 0
			// and commits the saved percentages.
			downloadTaskManagement.remove(data.get(0) + "");
			if (isCloseActivity) {
				if (downloadTaskManagement.size() == 0 && editor != null) {
					editor.commit();
				}
			}
		}
	}

	/** 下载任务管理; download threads remove their tasks while the close-time thread walks it */
	private Map<String, BaseDownloadStatusListener> downloadTaskManagement = new ConcurrentHashMap<String, BaseDownloadStatusListener>();

	/**
	 * Synchronized get-or-create: repeated requests for the same id return the existing task, and
	 * a new one binds to the holder and the holder's current data.
	 */
	public synchronized BaseDownloadStatusListener addDownloadTaskManagement(String coursewareId, CoursewareListChildHolder childHolder) {
		BaseDownloadStatusListener dListener = downloadTaskManagement.get(coursewareId);
		if (dListener == null) {
			dListener = new DownloadStatusProcess(childHolder, childHolder.data);
			downloadTaskManagement.put(coursewareId, dListener);
		}
		return dListener;
	}

	public synchronized BaseDownloadStatusListener getDownloadTaskManagement(String coursewareId) {
		return downloadTaskManagement.get(coursewareId);
	}

	public void removeDownloadTaskManagement(String coursewareId) {
		downloadTaskManagement.remove(coursewareId);
	}

	/**
	 * 获取能过在 oncreate中初始化的控件
	 */
	public ExpandableListView getExpandableListView() {
		return expandableListView;
	}

	/** 本地资源路径 */
	private String videoStorageDirectory;

	public String getVideoStorageDirectory() {
		return videoStorageDirectory;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate, so a new instance reports progress again.
		isCloseActivity = false;
		super.onCreate(savedInstanceState);
		handler = new LessonHandle(this);
		// An empty preference falls back to a directory under the resource save path. A plain file
		// with that name is deleted first so mkdirs can create it; any failure is only printed,
		// and the path is used anyway.
		videoStorageDirectory = getSharedPreferences().getString("videoStorageDirectory", "");
		if ("".equals(videoStorageDirectory)) {
			File file = new File(getCurrResourcesSavePath(), getString(R.string.videoStorageDirectoryStr));
			try {
				if (file.isFile()) {
					file.delete();
				}
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			videoStorageDirectory = file.getPath();
		}
		this.setContentView(R.layout.select_lesson_course);
		setContentData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a player result with the video request code is handled here; results with another
		// result code go to the base class.
		if (resultCode == VIDWO_PLAY_END_RETURN_CODE) {
			if (requestCode == VIDWO_REQUEST_CODE) {
				try {
					CoursewareListAdapter courserListAdapter = getCoursewareListAdapter();
					if (courserListAdapter != null) {
						// A coursewareId in the intent data that is not numeric throws
						// NumberFormatException, which the catch below prints.
						courserListAdapter.addPlayOffCoursewareId(Integer.parseInt(getIntentString("coursewareId")));
						// With a current row, marks the row as played and opens its dialog again;
						// otherwise it just refreshes the list.
						if (courserListAdapter.getChildHolder() != null) {
							courserListAdapter.getChildHolder().isNotCoursewareEndPlay = true;
							courserListAdapter.lastcoursewareOnClickAndShowDialog();
							courserListAdapter.getChildHolder().festivalStatus.setText(R.string.yiXuanWanStr);
							courserListAdapter.getChildHolder().festivalStatus.setTextColor(Color.parseColor("#15a230"));
						} else {
							courserListAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setContentData() {
		String courserId = this.getIntentString("courseid");
		courserName = (TextView) this.findViewById(R.id.courserName);
		courserName.setText(this.getIntentString("courseName"));
		expandableListView = (ExpandableListView) findViewById(R.id.selectLessonCourserListId);
		try {
			// The config file is named courseid plus the config extension inside the private
			// directory named by lessonCongifName. If it is missing or cannot be parsed, an alert
			// shows and the list keeps no adapter.
			coursewareListAdapter = new CoursewareListAdapter((List) SaxXMLReader.getObject(new FileInputStream(new File(getDir(getString(R.string.lessonCongifName), MODE_PRIVATE), courserId + getString(R.string.configExtensionStr)))), this);
		} catch (Exception e) {
			alertError(getString(R.string.notCoursewareVideoError, this.getIntentString("courseName")));
			e.printStackTrace();
			return;
		}
		expandableListView.setAdapter(coursewareListAdapter);
		// Every group is expanded, so all courseware shows without a tap.
		for (int i = 0; i < coursewareListAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Set before tasks are resumed, so a resumed task sees the close and saves its progress
		// instead of reporting it.
		isCloseActivity = true;
		if (coursewareListAdapter != null) {
			coursewareListAdapter.destroy();
		}
		notifyAllBaseDownloadStatusListener();
		super.onDestroy();
	}

	public void notifyAllBaseDownloadStatusListener() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Iterators of a ConcurrentHashMap tolerate removals by download threads during
				// the walk, without ConcurrentModificationException.
				Iterator<BaseDownloadStatusListener> iterator = downloadTaskManagement.values().iterator();
				try {
					while (iterator.hasNext()) {
						BaseDownloadStatusListener dListener = iterator.next();
						// Only paused tasks are resumed; running ones end by themselves and save
						// through endDownload.
						if (dListener.getTaskStatus() == BaseDownloadStatusListener.PAUSE_STATUS) {
							dListener.continueDownload();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
