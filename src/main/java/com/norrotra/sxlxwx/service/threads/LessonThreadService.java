/*
 * BaseThreadService with a pass-through constructor and no methods of its own.
 */
package com.norrotra.sxlxwx.service.threads;

import com.norrotra.sxlxwx.view.BaseActivity;

public class LessonThreadService extends BaseThreadService {

	public LessonThreadService(String runMethod, BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}
}
