/*
 * Handles member-center results. A loaded course catalog dismisses the progress dialog and opens
 * the course screen, while a failed load shows the text of msg.obj. An avatar upload success first
 * sets AVATAR_UPDATE_RESULT_CODE as the activity's result and then runs the inherited handling.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.BaseActivity;

public class MemberCenterHandle extends BaseHandler {

	public MemberCenterHandle(BaseActivity baseActivity) {
		super(baseActivity);
	}

	public void loadCourseCatalogSuccess(Message msg) {
		this.cancelProgressDialog();
		baseActivity.startActivity(R.string.courseActivity);
		baseActivity.openBeforeOperating();
	}

	public void loadCourseCatalogError(Message msg) {
		this.cancelProgressDialog();
		baseActivity.showMess(msg.obj.toString());
	}

	@Override
	public void uploadAvatarSuccess(Message msg){
		// The result code is set before delegating, so it is already in place when the base
		// class's handling runs.
		baseActivity.setResult(BaseActivity.AVATAR_UPDATE_RESULT_CODE);
		super.uploadAvatarSuccess(msg);
	}

}
