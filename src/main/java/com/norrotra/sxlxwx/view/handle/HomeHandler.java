/*
 * Turns the outcome of record upload and download into feedback on the home screen. Each of the
 * four methods dismisses the synchronization progress dialog first. The success methods then show
 * a fixed string. The error methods show the text of msg.obj through showMesslong.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.HomeActivity;

public class HomeHandler extends BaseHandler {

	public HomeHandler(HomeActivity activity) {
		super(activity);
	}

	public HomeActivity getHomeActivity() {
		return (HomeActivity) baseActivity;
	}

	public void uploadAllrecordsSuccess(Message msg) {
		this.getHomeActivity().getSynchronizedProgressDialog().cancel();
		baseActivity.showMess(baseActivity
				.getString(R.string.mobileRecordUploadSuccessStr));
	}

	/**
	 * Only the error methods read msg.obj, calling toString on it, so an error Message must carry
	 * a non-null obj.
	 */
	public void uploadAllrecordsError(Message msg) {
		this.getHomeActivity().getSynchronizedProgressDialog().cancel();
		baseActivity.showMesslong(msg.obj.toString());
	}

	public void downloadAllrecordsSuccess(Message msg) {
		this.getHomeActivity().getSynchronizedProgressDialog().cancel();
		baseActivity.showMess(baseActivity
				.getString(R.string.mobileRecordDownloadSuccessStr));
	}

	public void downloadAllrecordsError(Message msg) {
		this.getHomeActivity().getSynchronizedProgressDialog().cancel();
		baseActivity.showMesslong(msg.obj.toString());
	}

}
