/*
 * Loads a course catalog from the relative URL in the "courseUrl" intent string. It stores the
 * parsed list as the serializable "data" intent value and posts loadCourseCatalogSuccess, or posts
 * loadCourseCatalogError with the exception as obj.
 */
package com.norrotra.sxlxwx.service.threads;

import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.MemberCenterActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.ArrayList;

public class MemberCenterThreadService extends BaseThreadService {

	public MemberCenterThreadService(String runMethod,
			MemberCenterActivity baseActivity) {
		super(runMethod, baseActivity);
	}

	@SuppressWarnings("rawtypes")
	public void loadCourserCatalogList() {
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		try {
			// The parser's result is cast to ArrayList, so any other result type throws into the
			// catch.
			ArrayList data=(ArrayList)SaxXMLReader.getObject(StringUtils.executionRequest(baseActivity.getString(R.string.domainName)+baseActivity.getIntentString("courseUrl")));
			baseActivity.setIntentSerializable("data", data);
			msg.getData().putString("runMethod", "loadCourseCatalogSuccess");
		} catch (Exception e) {
			msg.getData().putString("runMethod", "loadCourseCatalogError");
			msg.obj=e;
		}
		handler.sendMessage(msg);
	}
}
