/*
 * AnswerThreadService for HomeActivity, adding only a typed getter over baseActivity.
 */
package com.norrotra.sxlxwx.service.threads;

import com.norrotra.sxlxwx.view.HomeActivity;

public class HomeThreadService extends AnswerThreadService {
	
	public HomeActivity getHomeActivity() {
		return (HomeActivity) baseActivity;
	}

	public HomeThreadService(String runMethod, HomeActivity baseActivity) {
		super(runMethod, baseActivity);
	}

}
