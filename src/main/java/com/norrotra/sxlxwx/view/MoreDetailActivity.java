/*
 * Shows the settings screen: two Wi-Fi checkboxes, the app version, shortcuts to login, home, free
 * trial and feedback, and a dialog for choosing where resources are saved. Checkbox states are
 * read from shared preferences in onStart and written back in onStop. A chosen save path goes from
 * updateCurrResourcesSavePath into the intent extra "currResourcesSavePath", and the
 * isUpdateCurrResourcesSavePath flag tells onStop to persist it. Clicks arrive through onClick,
 * which passes the view to reflexRunClick; the storage radios carry the tags "saveInsideStorage"
 * and "saveSdCardClick", which match the names of the two save handlers below.
 */
package com.norrotra.sxlxwx.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.VersionService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.decoration.StorageLocationDialogDecoration;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MoreDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only by updateCurrResourcesSavePath and cleared in every onStart, so onStop writes a
	 * save path only when one was chosen since the activity last started.
	 */
	private boolean isUpdateCurrResourcesSavePath;// 是否更新了当前资源保存路径
	/**
	 * Built on the first alertDialog call and then reused, with only its message replaced.
	 */
	private AlertDialog alertDialog;
	/** wifi下是否自动更新软件版本 */
	private CheckBox isOpenWFCheckBox;
	/** wifi下是否下载 */
	private CheckBox isOpenWFCheckBox2;
	/**
	 * Built lazily on the first storage-location click; this activity is passed as click listener,
	 * so radio clicks come back through onClick.
	 */
	private StorageLocationDialogDecoration storageLocationDialogDecoration;
	/** 存储路径目录 */
	private List<String> storageDirectoryList = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail);
		initControls();
	}

	public void initControls() {
		setOnTouchListener(R.id.exitButtonId, R.drawable.back_2_03,
				R.drawable.backbutton);
		setViewBackground(R.id.gengduoneirongLayout, R.drawable.tengseback);

		isOpenWFCheckBox = (CheckBox) findViewById(R.id.isOpenWFCheckBox);
		isOpenWFCheckBox2 = (CheckBox) findViewById(R.id.isOpenWFCheckBox2);
		setTextViewText(R.id.moreVersionTextView,
				getString(R.string.versionDetailedStr,
						JudgeUtils.getVersion(this)));
	}

	protected void onStart() {
		// Both keys default to false when nothing has been saved yet.
		isOpenWFCheckBox.setChecked(getSharedPreferences().getBoolean(
				"isOpenWF", false));
		isOpenWFCheckBox2.setChecked(getSharedPreferences().getBoolean(
				"isOpenWFDownload", false));
		isUpdateCurrResourcesSavePath = false;
		super.onStart();
	}

	protected void onStop() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean("isOpenWF", isOpenWFCheckBox.isChecked());
		editor.putBoolean("isOpenWFDownload", isOpenWFCheckBox2.isChecked());
		// The new path is read back from the intent extra that updateCurrResourcesSavePath stored.
		if (isUpdateCurrResourcesSavePath) {
			// 保存新的资源保存路径
			editor.putString("currResourcesSavePath",
					getIntentString("currResourcesSavePath"));
		}
		editor.commit();
		super.onStop();
	}

	public void immediatelyUpdateVersion() {
		detectUpdate(VersionService.PUBCLI_RUN_MODE);
	}

	public void myWangXiao() {
		if (!isLogin()) {
			openLogin();
		} else {
			openHome();
		}
	}

	/**
	 * Does nothing for a logged-in user; otherwise opens the free home screen and closes this one
	 * with exit.
	 */
	public void freeExperienceClick() {
		if (!isLogin()) {
			startActivity(R.string.freeHomeActivity);
			exit();
		}
	}

	/**
	 * 打开意见反馈功能
	 */
	public void openopinionFeedback() {
		if (isLogin()) {
			startActivity(R.string.opinionFeedbackActivity);
			openBeforeOperating();
		} else {
			showMesslong(getString(R.string.notLoginErrorNotUseFunStr));
		}
	}

	/**
	 * 点击WIFI下自动更新 属性
	 */
	public void moreWIFIClick() {
		if (isOpenWFCheckBox != null) {
			isOpenWFCheckBox.setChecked(!isOpenWFCheckBox
					.isChecked());
		}
	}

	/**
	 * 点击WIFI下载 属性
	 */
	public void moreWIFIDownloadClick() {
		if (isOpenWFCheckBox2 != null) {
			isOpenWFCheckBox2.setChecked(!isOpenWFCheckBox2
					.isChecked());
		}
	}

	/**
	 * 获得内置存储路径
	 * 
	 * @return
	 */
	public String getInsideStoragePath() {
		// Stays null if resolving the canonical path throws, so callers comparing a path against
		// it then find no match.
		String path = null;
		try {
			path = Environment.getExternalStorageDirectory()
					.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 选择存储位置
	 */
	public void selectStorageLocationClick() {
		System.out.println(getCurrResourcesSavePath());
		// The dialog is offered only when external storage reports MEDIA_MOUNTED; otherwise an
		// error message is shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// 判断sd卡是否存在
			// The directory list and dialog are built once; later clicks reuse both and just call
			// show.
			if (storageLocationDialogDecoration == null) {
				storageDirectoryList = ControlsUtils
						.getStorageDirectory(this);
				storageLocationDialogDecoration = new StorageLocationDialogDecoration();
				storageLocationDialogDecoration.initBaseDialog(this, this);
				storageLocationDialogDecoration.getInsideStorageRadio()
						.setTag("saveInsideStorage");
				storageLocationDialogDecoration.getSdCardRadio().setTag(
						"saveSdCardClick");
			} else {
				storageLocationDialogDecoration.show();
			}

			// Preselects a radio: with one directory, internal; with more, internal if the current
			// path equals getInsideStoragePath, else SD card. For example, a current path equal to
			// the canonical external-storage directory checks the internal radio.
			String currResourcesSavePath = getCurrResourcesSavePath();
			if (storageDirectoryList != null) {
				if (storageDirectoryList.size() == 1) {
					storageLocationDialogDecoration.getInsideStorageRadio()
							.setChecked(true);
				} else {// 有两个存储位置
					if (currResourcesSavePath.equals(getInsideStoragePath())) {
						storageLocationDialogDecoration.getInsideStorageRadio()
								.setChecked(true);
					} else {
						storageLocationDialogDecoration.getSdCardRadio()
								.setChecked(true);
					}
				}
			} else {// storageDirectoryList为空的情况，一般程序运行不会走到这个分支
				// 默认为SD卡存储
				storageLocationDialogDecoration.getSdCardRadio().setChecked(
						true);
			}
		} else {
			showMess(getString(R.string.saveSdCardErrorStr));
		}
	}

	/**
	 * 保存到SD卡
	 */
	public void saveSdCardClick() {
		// With exactly one directory, or no list loaded, it reports the error and unchecks the SD
		// radio instead of saving.
		if (storageDirectoryList != null && storageDirectoryList.size() != 1) {
			storageLocationDialogDecoration.getInsideStorageRadio().setChecked(
					false);
			storageLocationDialogDecoration.getSdCardRadio().setChecked(true);
			storageLocationDialogDecoration.cancel();
			String sdCardPath = null;
			// Keeps the last entry that differs from the internal path; for [internal, cardA] it
			// picks cardA. If every entry equals the internal path, sdCardPath stays null and the
			// error is shown.
			for (int i = 0; i < storageDirectoryList.size(); i++) {
				if (!storageDirectoryList.get(i).equals(getInsideStoragePath())) {
					sdCardPath = storageDirectoryList.get(i);
				}
			}
			// 保存路径
			if (sdCardPath == null) {
				showMess(getString(R.string.saveSdCardErrorStr));
				return;
			}
			updateCurrResourcesSavePath(sdCardPath);
		} else {
			showMess(getString(R.string.saveSdCardErrorStr));
			storageLocationDialogDecoration.getSdCardRadio().setChecked(false);
		}
	}

	/**
	 * On first call builds a dialog with one neutral button that hides it; setCancelable(false)
	 * leaves that button as the way to dismiss it.
	 */
	public void alertDialog(String contentStr) {
		if (alertDialog == null) {
			AlertDialog.Builder alerDialogBuilder = this.getBuilder(contentStr);
			alerDialogBuilder.setNeutralButton(R.string.alertDetermineStr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.hide();
						}
					});
			alerDialogBuilder.setCancelable(false);
			alertDialog = alerDialogBuilder.show();
		} else {
			alertDialog.setMessage(contentStr);
			alertDialog.show();
		}
	}

	public void updateCurrResourcesSavePath(String newResourcesSavePath) {
		// Choosing the current path again does nothing. Otherwise, if the old video folder exists
		// and has entries, a notice naming the old folder and the new path is shown; then the
		// video folder is created under the new path, the path is stored in the intent extra and
		// the flag is set for onStop.
		if (!newResourcesSavePath.equals(getCurrResourcesSavePath())) {
			File videoStorageDirectoryFile = new File(
					getCurrResourcesSavePath(),
					getString(R.string.videoStorageDirectoryStr));
			if (videoStorageDirectoryFile.exists()) {
				if (TypeUtils.getListSize(videoStorageDirectoryFile.list()) > 0) {// 有里面有值
					alertDialog(getString(R.string.updateStorageNoteStr,
							getCurrResourcesSavePath(),
							getString(R.string.videoStorageDirectoryStr),
							newResourcesSavePath,
							getString(R.string.oldVideoStorageDirectoryStr)));
				}
			}
			File newVideoStorageDirectoryFile = new File(newResourcesSavePath,
					getString(R.string.videoStorageDirectoryStr));
			if (!newVideoStorageDirectoryFile.exists()) {// 新路径资源目录不存在
				newVideoStorageDirectoryFile.mkdirs();
			}
			setIntentString("currResourcesSavePath", newResourcesSavePath);
			isUpdateCurrResourcesSavePath = true;
		}
	}

	/**
	 * 保存到内置存储
	 */
	public void saveInsideStorage() {
		String currResourcesSavePath = getCurrResourcesSavePath();
		String insideStoragePath = getInsideStoragePath();
		// When the current path is already internal, only the dialog is closed.
		if (!currResourcesSavePath.equals(insideStoragePath)) {// 当前资源保存路径不是内置存储
			storageLocationDialogDecoration.getInsideStorageRadio().setChecked(
					true);
			storageLocationDialogDecoration.getSdCardRadio()
					.setChecked(false);
			storageLocationDialogDecoration.cancel();
			// 保存路径
			updateCurrResourcesSavePath(insideStoragePath);
		}
		storageLocationDialogDecoration.cancel();
	}

	public void onClick(View v) {
		this.reflexRunClick(v);
	}

	/**
	 * Both dialogs are cancelled before super.onDestroy while the window still exists, and the
	 * fields are cleared afterwards.
	 */
	protected void onDestroy() {
		if (storageLocationDialogDecoration != null) {
			storageLocationDialogDecoration.cancel();
		}
		if (alertDialog != null) {
			alertDialog.cancel();
		}
		super.onDestroy();
		storageLocationDialogDecoration = null;
		alertDialog = null;
	}
}
