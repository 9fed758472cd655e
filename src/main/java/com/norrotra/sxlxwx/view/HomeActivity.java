/*
 * Serves as the home screen for a logged-in user and handles the upload and download of records.
 * onCreate installs a HomeHandler, loads the layout and fills the grid from the list left in the
 * intent data under "homeContentData", or from the XML asset when that key is empty. The sync
 * dialog's two rows are tagged with the names of the upload and download methods below, and
 * onClick hands each clicked view to reflexRunClick. Both sync methods show one shared progress
 * dialog and start a task from getBaseThreadService, which keeps a single HomeThreadService and
 * only changes its run method. A second back press within 2000 ms broadcasts the exit action that
 * closes FreeHomeActivity, then finishes this one.
 */
package com.norrotra.sxlxwx.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.HomeContentAdapter;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.HomeThreadService;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration1;
import com.norrotra.sxlxwx.view.handle.HomeHandler;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.ArrayList;

/**
 * 用户登录过的首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/** 用户头像 */
	private ImageView userAvatar;
	/** 最后一次点击back的时间 */
	private long exitTime = 0;
	/** 同步选课录音对话框 */
	private BaseDialogDecoration1 baseDialogDecoration1;
	/** 同步进度对话框 */
	private ProgressDialog synchronizedProgressDialog;

	/**
	 * Built on the first call and reused after that. With a maximum of 100 and a determinate bar,
	 * the value given to setProgress reads as a percentage. Because it cannot be cancelled by back
	 * or an outside touch, the cancel button is the only way to close it, and that button stops
	 * the running task before cancelling.
	 */
	public ProgressDialog getSynchronizedProgressDialog() {
		if (synchronizedProgressDialog == null) {
			synchronizedProgressDialog = JudgeUtils.getElongatedProgressDialog("loading", this, this);
			synchronizedProgressDialog.setMax(100);
			synchronizedProgressDialog.setTitle(R.string.synchronizationRecordExplainStr);
			synchronizedProgressDialog.setIndeterminate(false);
			synchronizedProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopCurrTask();
					dialog.cancel();
				}
			});
			synchronizedProgressDialog.setCancelable(false);
		}
		return synchronizedProgressDialog;
	}

	@Override
	public BaseThreadService getBaseThreadService(String runMethod) {
		// The runnable field is shared, so an upload and a later download run on the same
		// HomeThreadService instance, each call replacing only the method name it will run.
		if (runnable == null) {
			runnable = new HomeThreadService(runMethod, this);
		} else {
			runnable.setRunMethod(runMethod);
		}
		return runnable;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sharedPreferences = getSharedPreferences();
		String userId = sharedPreferences.getString("userId", "");
		// A missing or empty saved userId means the login is gone, so the screen exits each time
		// it becomes visible in that state.
		if ("".equals(userId)) {
			exit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one before the controls are rebuilt, so later getIntent
		// calls return the intent that brought the activity back.
		setIntent(intent);
		initializeUserControls();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the handler is already set while the base class's
		// onCreate runs.
		handler = new HomeHandler(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);
		userAvatar = (ImageView) this.findViewById(R.id.touxiang);
		initializeUserControls();
	}

	/**
	 * 初始化用户登录后进入的首页控件
	 */
	@SuppressWarnings("unchecked")
	public void initializeUserControls() {
		// When not logged in, the resource id is stored as the user id, the same id
		// FreeHomeActivity uses for visitors.
		if (!isLogin()) {
			setUserId(getString(R.string.youkeId));
		}
		ArrayList homeContentData;
		try {
			// The list passed from FreeHomeActivity is used first, and the asset is parsed only
			// when it is absent; the key is then removed, so a later onNewIntent with no list
			// parses the asset again.
			homeContentData = (ArrayList) getIntentSerializable("homeContentData");
			if (homeContentData == null) {
				homeContentData = (ArrayList) SaxXMLReader.getObject(getAssets().open(getString(R.string.homeContentItemsFileName)));
			}
			removeIntentData("homeContentData");
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are rethrown as a NullPointerException with the cause's text, as in
			// FreeHomeActivity.
			throw new NullPointerException(e.toString());
		}
		GridView gridView = (GridView) this.findViewById(R.id.homeContentGridView);
		HomeContentAdapter adapter = new HomeContentAdapter(homeContentData, this);
		gridView.setAdapter(adapter);
		initLoginUserControls();
	}

	public void initNotLoginUserControls() {
		setViewBackground(R.id.meifeitiyanLayout, R.drawable.tengseback);// 免费体验
	}

	/**
	 * 免费体验点击
	 */
	public void freeExperienceClick() {
		if (!isLogin()) {
			// A visitor is sent back to FreeHomeActivity and this screen exits; for a logged-in
			// user the click does nothing.
			startActivity(R.string.freeHomeActivity);
			this.exit();
		}
	}

	/**
	 * 我的网校点击
	 */
	public void myWangXiao() {
		if (!isLogin()) {
			openLogin();
		}
	}

	/**
	 * 更多点击
	 */
	public void gengduoClick() {
		showMesslong(getString(R.string.notUseFunctionError));
	}

	/**
	 * 头像点击
	 */
	public void openMemberCenter() {
		if (!isLogin()) {
			return;
		}
		// The request code is matched in onActivityResult below to pick up an avatar change.
		startActivityForResult(R.string.memberCenterActivity, REQUEST_MEMBERCENTER_CODE);
		openBeforeOperating();
	}

	/**
	 * 接收会员中心onActivityResult动作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MEMBERCENTER_CODE) {
			if (resultCode == AVATAR_UPDATE_RESULT_CODE) {
				// 会员中心上传的新头像路径已存入配置
				setIntentString("avatar", getSharedPreferences().getString("avatar", null));
				loadAvatar();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at time t shows the toast and sets exitTime to t; a second
			// press at t+1500 exits, while one at t+2500 shows the toast again. exitTime starts at
			// 0, so the first press always shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				myExit();
			}
			// The back key is always consumed here, so the base class never handles it.
			returnBoolean = true;
		} else {
			returnBoolean = super.onKeyDown(keyCode, event);
		}
		return returnBoolean;
	}

	/**
	 * 同步选课
	 */
	public void synchronizedRecordingClick() {
		// The first call builds the dialog and tags its rows; later calls only show the same
		// dialog again.
		if (baseDialogDecoration1 == null) {
			baseDialogDecoration1 = new BaseDialogDecoration1();
			baseDialogDecoration1.initBaseDialog(this, this, this.getString(R.string.synchronizationRecordExplainStr));
			baseDialogDecoration1.getTextViewItem1().setText(R.string.mobileRecordUploadStr);
			baseDialogDecoration1.getTextViewItem1().setTag("mobileRecordUploadClick");
			baseDialogDecoration1.getTextViewItem2().setText(R.string.mobileRecordDownloadStr);
			baseDialogDecoration1.getTextViewItem2().setTag("mobileRecordDownloadClick");
		} else {
			baseDialogDecoration1.show();
		}
	}

	/**
	 * 手机记录上传
	 */
	public void mobileRecordUploadClick() {
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.cancel();
		}
		// Called for its side effect, which makes sure the field is set before the lines below use
		// it.
		getSynchronizedProgressDialog();
		synchronizedProgressDialog.setMessage(this.getString(R.string.mobileRecordUploadStr));
		synchronizedProgressDialog.setProgress(0);
		synchronizedProgressDialog.show();
		// The run method name "uploadAllrecords" selects which job the shared HomeThreadService
		// runs.
		startCurrTask(this.getBaseThreadService("uploadAllrecords"));
	}

	/**
	 * 手机记录下载
	 */
	public void mobileRecordDownloadClick() {
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.cancel();
		}
		getSynchronizedProgressDialog();
		synchronizedProgressDialog.setProgress(0);
		synchronizedProgressDialog.setMessage(this.getString(R.string.mobileRecordDownloadStr));
		synchronizedProgressDialog.show();
		// The run method name "downloadAllrecords" selects which job the shared HomeThreadService
		// runs.
		startCurrTask(this.getBaseThreadService("downloadAllrecords"));
	}

	/**
	 * 取消点击
	 */
	public void cancelClick() {
		baseDialogDecoration1.cancel();
	}

	protected void myExit() {
		Intent intent = new Intent();
		// The same action FreeHomeActivity registers for, so that screen closes too before this
		// one finishes.
		intent.setAction("com.sxlxwx.norrotra.FreeHomeActivity.Exit");
		sendBroadcast(intent);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		this.reflexRunClick(v);
	}

	@Override
	public void setCurrAvatar(BitmapDrawable userAvatarBitmap) {
		userAvatar.setImageDrawable(userAvatarBitmap);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are cancelled and dropped before the window goes away.
		if (synchronizedProgressDialog != null) {
			synchronizedProgressDialog.cancel();
			synchronizedProgressDialog = null;
		}
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.cancel();
			baseDialogDecoration1 = null;
		}
		super.onDestroy();
	}
}
