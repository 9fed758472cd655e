/*
 * Keeps courseware list rows in step with download progress, and reacts to decryption,
 * video-opening and course-log upload results on the lesson screen. Each download method gets a
 * LessonActivity.DownloadStatusProcess in msg.obj. It touches the row's holder only while that
 * holder still points at the same data object, because the holder may by then show another item.
 * After a download error or success, the adapter's selected holder also gets its dialog status
 * refreshed when it is the same row. The catalog and practice handlers come from
 * OnlinePracticeHandler.
 */
package com.norrotra.sxlxwx.view.handle;

import android.graphics.Color;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.holder.CoursewareListChildHolder;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.LessonActivity;

public class LessonHandle extends OnlinePracticeHandler {

	public LessonHandle(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * Reads the status text from the Message's Bundle under the key statusExplanation. If the
	 * identity check fails, the update is dropped without notice.
	 */
	public void downloadChangeStatus(Message msg) {
		LessonActivity.DownloadStatusProcess   process=(LessonActivity.DownloadStatusProcess)msg.obj;
		/** 只有该行仍显示这份数据时才更新界面  */
		if(process.getData()==process.getChildHolder().data){
			CoursewareListChildHolder   childHolder=process.getChildHolder();
			/** 下载前的状态说明文字  */
			String   statusExplanation=msg.getData().getString("statusExplanation");
			/** 显示文字   */
			childHolder.festivalStatus.setText(statusExplanation);
		}
		
	}
	
	public void downloadError(Message msg) {
		LessonActivity.DownloadStatusProcess   process=(LessonActivity.DownloadStatusProcess)msg.obj;
		if(process.getData()==process.getChildHolder().data){
			CoursewareListChildHolder   childHolder=process.getChildHolder();
			LessonActivity   currLessonActivity=(LessonActivity)baseActivity;
			/** 重新初始化下载失败项的下载状态   */
			currLessonActivity.getCoursewareListAdapter().setCoursewareChildHolderStatus(childHolder);
			/** 当前界面选中的是点击状态的习题时，要更新 */
			if(currLessonActivity.getCoursewareListAdapter().getChildHolder()==childHolder){
				currLessonActivity.getCoursewareListAdapter().coursewareDialogStatus(currLessonActivity.getCoursewareListAdapter().getChildHolder());
			}
		}
		// The error text from the key downloadErrorStr is shown outside the identity check, so it
		// appears even when the row has moved on to other data.
		baseActivity.showMess(msg.getData().getString("downloadErrorStr"));
		
	}
	
	public void downloadSuccess(Message msg) {
		LessonActivity.DownloadStatusProcess   process=(LessonActivity.DownloadStatusProcess)msg.obj;
		if(process.getData()==process.getChildHolder().data){
			CoursewareListChildHolder   childHolder=process.getChildHolder();
			LessonActivity   currLessonActivity=(LessonActivity)baseActivity;
			// isNotCoursewareEndPlay picks the label: when true the row gets yiXuanWanStr in
			// green, otherwise yiDownloadedStr in blue.
			if(childHolder.isNotCoursewareEndPlay){
				childHolder.festivalStatus.setText(R.string.yiXuanWanStr);
				childHolder.festivalStatus.setTextColor(Color.parseColor("#15a230"));
			}else{
				childHolder.festivalStatus.setText(R.string.yiDownloadedStr);
				childHolder.festivalStatus.setTextColor(Color.parseColor("#0066cc"));
			}
			/** 当前界面选中的是点击状态的习题时，要更新 */
			if(currLessonActivity.getCoursewareListAdapter().getChildHolder()==childHolder){
				currLessonActivity.getCoursewareListAdapter().coursewareDialogStatus(currLessonActivity.getCoursewareListAdapter().getChildHolder());
			}
		}
		
	}
	
	/**
	 * The progress dialog is dismissed before the video screen is launched for a result under
	 * VIDWO_REQUEST_CODE. openBeforeOperating runs after the launch.
	 */
	public void openPlayVideoActivity(Message msg) {
		cancelProgressDialog();
		baseActivity.startActivityForResult(R.string.playVideoActivity, LessonActivity.VIDWO_REQUEST_CODE);
		baseActivity.openBeforeOperating();
	}

	public void jiemiError(Message msg) {
		cancelProgressDialog();
		baseActivity.showMess(baseActivity.getString(R.string.jiemiErrorStr));
	}

	/**
	 * Both course-log outcomes show their message and then reopen the courseware selection dialog.
	 * The dialog is reopened only when the activity is a LessonActivity, since the constructor
	 * accepts any BaseActivity.
	 */
	public void uploadCourseLogSuccess(Message msg) {
		baseActivity.showMess(baseActivity.getString(R.string.uploadCourseLogSuccessStr));
		if(baseActivity instanceof LessonActivity){
			LessonActivity   currActivity=(LessonActivity)baseActivity;
			currActivity.getCoursewareListAdapter().getCoursewareSelectDialogDecoration().show();
		}
	}

	public void uploadCourseLogError(Message msg) {
		baseActivity.showMess(msg.obj.toString());
		if(baseActivity instanceof LessonActivity){
			LessonActivity   currActivity=(LessonActivity)baseActivity;
			currActivity.getCoursewareListAdapter().getCoursewareSelectDialogDecoration().show();
		}
	}

}
