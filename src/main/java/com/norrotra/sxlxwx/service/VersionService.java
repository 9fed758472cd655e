/*
 * Checks for a newer app version in the background and, when one is found, either asks the user or
 * downloads it straight away, then installs it; when the app is current it may instead fetch a
 * newer phone-side database. onStartCommand starts a thread running the shared
 * VersionThreadService, which reports back by posting Messages to mHandler with a status code in
 * arg1. The handler dispatches each code to one method on the main thread, and those methods start
 * the next worker thread, update the download notification, or stop the service. The fields
 * currThread, progressDialog, views, notification and notificationMrg are shared across these
 * steps, so the notification must be built before any progress or end message arrives.
 */
package com.norrotra.sxlxwx.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.VersionThreadService;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 版本更新服务
 */
public class VersionService extends Service implements
		DialogInterface.OnCancelListener {
	/**
	 * One id is used for every notify and cancel call, so the download notification is updated in
	 * place and removed by that same id.
	 */
	private int notificationId = 1234;
	/**
	 * 开始探测是否有新的版本信息
	 */
	public static final int DETECT_NEW_VERSION = 1;
	/**
	 * 表明已经是最新的版本了
	 */
	public static final int CURR_VERSION_IS_LATEST = 2;
	/**
	 * 下载新的版本更新进度
	 */
	public static final int DOWNLOAD_NEW_VERSION_PROGRESS_RATE_CHANGE = 3;
	/**
	 * 下载新的版本结束
	 */
	public static final int DOWNLOAD_END = 4;
	/**
	 * 悄悄的运行 这个和默认一样
	 */
	public static final int UNSEEN_RUN_MODE = 5;
	/**
	 * 公开的运行 如果有更新信息 有弹出用户提示框
	 */
	public static final int PUBCLI_RUN_MODE = 6;
	/**
	 * 下载出错
	 */
	public static final int DOWNLOAD_ERROR = 7;
	/**
	 * 探测新的版本出错
	 */
	public static final int DETECT_NEW_VERSION_ERROR = 8;
	/**
	 * 销毁自身
	 */
	public static final int DESTROY_THIS = 9;
	/**
	 * wift网络下自动安装
	 */
	public static final int WIFT_AUTOMATIC_INSTALLATION = 10;
	/**
	 * 手机源数据下载成功
	 */
	public static final int PHONE_SOURCE_DBDOWNLOAD_SUCCESS = 11;
	/**
	 * 手机源数据下载失败
	 */
	public static final int PHONE_SOURCE_DBDOWNLOAD_ERROR = 12;
	private Notification notification;
	private RemoteViews views;
	private NotificationManager notificationMrg;
	private VersionThreadService versionThreadService;
	private ProgressDialog progressDialog;
	private Thread currThread = null;
	private String newVersionDownloadUrl = null;
	/**
	 * Remote database version, read in updatePhoneSourceDBDownloadFile and saved on download
	 * success; it changes only through setPhoneSourceDBVersion, and while 0 the update check
	 * cannot pass.
	 */
	private int phoneSourceDBVersion = 0;
	private String phoneSourceDBDownloadFile = null;

	/**
	 * Only one VersionThreadService is ever created; later calls just switch its run method, so
	 * each new Thread runs the same object with the task named here, such as "detectNewVersion",
	 * "downloadNewVersion" or "updateAndroidSourceDB".
	 */
	public VersionThreadService getVersionThreadService(String runMethod) {
		if (versionThreadService == null) {
			versionThreadService = new VersionThreadService(this, runMethod);
		} else {
			versionThreadService.setRunMethod(runMethod);
		}
		return versionThreadService;
	}

	public int getPhoneSourceDBVersion() {
		return phoneSourceDBVersion;
	}

	public void setPhoneSourceDBVersion(int phoneSourceDBVersion) {
		this.phoneSourceDBVersion = phoneSourceDBVersion;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	public String getPhoneSourceDBDownloadFile() {
		return phoneSourceDBDownloadFile;
	}

	public void setPhoneSourceDBDownloadFile(String phoneSourceDBDownloadFile) {
		this.phoneSourceDBDownloadFile = phoneSourceDBDownloadFile;
	}

	@Override
	public void onDestroy() {
		// Interrupts any running worker and closes the progress dialog before the notification is
		// removed and the references are cleared.
		stopCurrTask();

		if (notificationMrg != null) {
			notificationMrg.cancel(notificationId);
		}
		super.onDestroy();
		progressDialog = null;
		notificationMrg = null;
		currThread = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives -1, so any mode other than PUBCLI_RUN_MODE, including
		// UNSEEN_RUN_MODE, checks silently with no dialog.
		final int runMode = intent.getIntExtra("runMode", -1);
		switch (runMode) {
		case PUBCLI_RUN_MODE:
			showProgressDialog(R.string.beingDetectVersionDetailedStr);
			break;
		default:
			break;
		}

		// Detection always runs in the background; whether the user sees a result depends on the
		// progress dialog opened just above.
		currThread = new Thread(getVersionThreadService("detectNewVersion"));
		currThread.start();

		return
		// 服务被系统停止后不会自动重新启动
		START_NOT_STICKY;
	}

	/**
	 * Dispatches on msg.arg1, not msg.what, so senders must put the status code in arg1; codes
	 * with no case here, such as the run modes, are ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case DETECT_NEW_VERSION:
				detectNewVersiom(msg);
				break;
			case CURR_VERSION_IS_LATEST:
				currVersiomIsLatest(msg);
				// When the app is already current, the database check runs next, and that step
				// decides whether the service stops.
				updatePhoneSourceDBDownloadFile();
				break;
			case DOWNLOAD_NEW_VERSION_PROGRESS_RATE_CHANGE:
				downloadNewVersionProgressRateChange(msg);
				break;
			case DOWNLOAD_END:
				downloadEnd(msg);
				break;
			case DETECT_NEW_VERSION_ERROR:
				detectNewVersionError(msg);
				break;
			case DOWNLOAD_ERROR:
				downloadError(msg);
				break;
			case DESTROY_THIS:
				destroyThis();
				break;
			case WIFT_AUTOMATIC_INSTALLATION:
				wiftAutomaticInstallation(msg);
				break;
			case PHONE_SOURCE_DBDOWNLOAD_SUCCESS:
				phoneSourceDBDownloadSuccess(msg);
				break;
			case PHONE_SOURCE_DBDOWNLOAD_ERROR:
				phoneSourceDBDownloadError(msg);
				break;
			}
		}
	};

	/**
	 * Records the new database version under "phoneSourceDBVersion" only after success, so a
	 * failed download leaves the old value and a later run tries again.
	 */
	public void phoneSourceDBDownloadSuccess(Message msg) {
		JudgeUtils.getToast(R.string.phoneSourceDBDownloadSuccess,
				VersionService.this).show();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"sxlxwxdata", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("phoneSourceDBVersion", phoneSourceDBVersion);
		editor.commit();
		stopSelf();
	}

	public void phoneSourceDBDownloadError(Message msg) {
		stopSelf();
	}

	/**
	 * 更新手机自带的sqlit数据库文件
	 */
	public void updatePhoneSourceDBDownloadFile() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"sxlxwxdata", MODE_PRIVATE);
		int localPhoneSourceDBVersion = sharedPreferences.getInt(
				"phoneSourceDBVersion", 0);
		// 网络类型 1 表示 wifi
		if (phoneSourceDBVersion > localPhoneSourceDBVersion
				&& JudgeUtils
						.getAPNType(VersionService.this) == 1) {
			currThread = new Thread(
					getVersionThreadService("updateAndroidSourceDB"));
			currThread.start();
		} else {
			stopSelf();
		}
	}

	/**
	 * On Wi-Fi the download starts without asking; on any other network this falls back to the
	 * same prompt as a normal detection.
	 */
	public void wiftAutomaticInstallation(Message msg) {
		if(1==JudgeUtils.getAPNType(VersionService.this)){
			@SuppressWarnings("unchecked")
			ArrayList<Object> versionDetailed = (ArrayList<Object>) msg.obj;
			setNewVersionDownloadUrl(versionDetailed.get(1).toString());
			// Builds the notification before the download thread starts, so progress messages find
			// views and notificationMrg already set.
			beginDownloadNewVersion(msg);
			currThread = new Thread(getVersionThreadService("downloadNewVersion"));
			currThread.start();
		}else{
			detectNewVersiom(msg);
		}
	}

	/**
	 * 获取mHandler
	 * 
	 * @return the mHandler
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * 修改mHandler
	 * 
	 * @param mHandler
	 *            the mHandler to set
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public String getNewVersionDownloadUrl() {
		return newVersionDownloadUrl;
	}

	public void setNewVersionDownloadUrl(String newVersionDownloadUrl) {
		this.newVersionDownloadUrl = newVersionDownloadUrl;
	}

	/**
	 * 查找到新的版本
	 * 
	 * @param msg
	 */
	public void detectNewVersiom(final Message msg) {
		// Closes the "detecting" dialog that only public mode opened, so the prompt replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}

		@SuppressWarnings("unchecked")
		final ArrayList<Object> versionDetailed = (ArrayList<Object>) msg.obj;
		// Element 1 of the version details holds the download URL, which the download thread reads
		// later through getNewVersionDownloadUrl.
		setNewVersionDownloadUrl(versionDetailed.get(1).toString());
		AlertDialog.Builder builder = null;
		// When TypeUtils.findIntbyIndex(versionDetailed, 6, 2) returns 1, the text at index 3
		// becomes the prompt; otherwise a fixed string resource is shown.
		if (TypeUtils.findIntbyIndex(versionDetailed, 6, 2) == 1) {
			builder = getBuilder(TypeUtils.findStringbyIndex(versionDetailed,
					3));
		} else {
			builder = getBuilder(R.string.versionBeginDownloadDetailedStr);
		}
		builder.setNegativeButton(R.string.determineUpdateDetailedStr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						beginDownloadNewVersion(msg);
						// Kept in currThread, so stopCurrTask can stop it.
						currThread = new Thread(getVersionThreadService("downloadNewVersion"));
						currThread.start();
					}
				});
		builder.setNeutralButton(R.string.notUpdatedDetailedStr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Declining the app update still moves on to the database check, as the
						// already-latest case does.
						updatePhoneSourceDBDownloadFile();
					}
				});
		AlertDialog alerDiglog = builder.create();
		// A service has no activity window, so the dialog is raised as a system alert window in
		// order to be shown at all.
		alerDiglog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alerDiglog.show();
	}

	/**
	 * 当前已是最新版本
	 * 
	 * @param msg
	 */
	public void currVersiomIsLatest(Message msg) {
		// A toast appears only when the progress dialog is showing, which happens only in public
		// mode, so silent runs end here quietly.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();

			JudgeUtils.getToast(R.string.currVersionIsNew, VersionService.this)
					.show();
		}
	}

	/**
	 * 开始下载新版本，显示下载通知
	 * 
	 * @param msg
	 */
	public void beginDownloadNewVersion(Message msg) {
		// Sets the fields that the progress, end and error handlers use later, so it must run
		// before the download thread posts its first message.
		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		Intent clickNotificationIntent = new Intent();
		PendingIntent pendIntent = PendingIntent.getActivity(
				VersionService.this, 0, clickNotificationIntent, 0);

		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = getString(R.string.tickerTextStr);
		notification.when = System.currentTimeMillis();
		// 使用默认的闪光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// 点击后跳转后的固定意图
		notification.contentIntent = pendIntent;
		views = new RemoteViews(getPackageName(), R.layout.version_download);
		notification.contentView = views;
		notificationMrg.notify(notificationId, notification);

	}

	/**
	 * 下载更新进度改变事件
	 * 
	 * @param msg
	 */
	public void downloadNewVersionProgressRateChange(Message msg) {
		// arg2 carries the percentage from 0 to 100, and it is used both as the label text and as
		// the bar position against a maximum of 100.
		views.setTextViewText(R.update_id.tvProcess, "已下载" + msg.arg2 + "%");
		views.setProgressBar(R.update_id.pbDownload, 100, msg.arg2, false);
		notificationMrg.notify(notificationId, notification);
	}

	/**
	 * 下载新的版本完成
	 * 
	 * @param msg
	 */
	public void downloadEnd(Message msg) {
		views.setTextViewText(R.update_id.tvProcess, "已完成");
		views.setProgressBar(R.update_id.pbDownload, 100, 100, false);
		notificationMrg.notify(notificationId, notification);

		// msg.obj must be the downloaded File; the installer is launched before the service
		// cancels its notification and stops.
		instanll((File) msg.obj);

		destroyThis();
	}

	/**
	 * 结束自身
	 */
	public void destroyThis() {
		notificationMrg.cancel(notificationId);
		VersionService.this.stopSelf();
	}

	/**
	 * 获取配置安装的Builder
	 * 
	 * @return
	 */
	public AlertDialog.Builder getBuilder(int reid) {
		return JudgeUtils.getBuilder(reid,
				VersionService.this);
	}

	public AlertDialog.Builder getBuilder(String strContext) {
		return JudgeUtils.getBuilder(strContext,
				VersionService.this);
	}

	/**
	 * 显示对话框
	 */
	public void showProgressDialog(int reId) {
		// Passes this service as the cancel listener, so dismissing the dialog calls onCancel and
		// stops the running worker.
		this.progressDialog = JudgeUtils.getRoundProgressDialog(
				getString(reId), VersionService.this, this);
		progressDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		progressDialog.show();
	}

	/**
	 * 获取配置的SharedPreferences
	 * 
	 * @return
	 */
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences("sxlxwxdata", MODE_PRIVATE);
	}

	/**
	 * 安装文件
	 * 
	 * @param file
	 */
	private void instanll(File file) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears "isFirstIn" from the shared preferences before the installer opens.
		editor.remove("isFirstIn");
		editor.commit();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
		// rather than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 检在新版本的出差状况
	 * 
	 * @param mess
	 */
	public void detectNewVersionError(Message mess) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();

			JudgeUtils.getToast(R.string.detectNewVersionErrorStr,
					VersionService.this).show();
		}
	}

	/**
	 * 下载更新出错
	 * 
	 * @param mess
	 */
	public void downloadError(Message mess) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			JudgeUtils.getToast(R.string.downloadErrorStr, VersionService.this)
					.show();
		}
		// Removes the download notification whether or not any dialog was showing.
		notificationMrg.cancel(notificationId);
	}

	/**
	 * 停止当前任务
	 */
	public void stopCurrTask() {
		try {
			if (currThread != null && currThread.isAlive()) {
				// interrupt only requests a stop; the worker ends only if its code reacts to the
				// interrupt, and the reference is dropped either way.
				currThread.interrupt();
				currThread = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		stopCurrTask();
	}

}
