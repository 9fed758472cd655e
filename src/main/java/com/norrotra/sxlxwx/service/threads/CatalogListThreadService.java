/*
 * Fetches the current user's course list from the server, keeps it as a per-user file and reports
 * each outcome to the activity's handler as a message whose "runMethod" string names the result.
 * updatelessonData downloads the list and hands it to processUpdateLessonDataRetustSet. That
 * method posts element 0, handles a version change, then returns the list so the caller can write
 * it out. loadlocalhostLessonData reads the saved file instead and records its version in
 * "lessonVerion".
 */
package com.norrotra.sxlxwx.service.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;
import com.norrotra.sxlxwx.xml.sax.SaxXmlWrite;

import java.util.List;

import org.apache.http.HttpEntity;

public class CatalogListThreadService extends BaseThreadService {

	public CatalogListThreadService(String runMethod, BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}

	public void loadlessonData() {
	}
	
	public void updatelessonData() {
		String selectCourseListUrl=baseActivity.getString(R.string.selectCourseListUrl1,baseActivity.getCurrUserId(),StringUtils.getSignature(),ControlsUtils.getNowIsLogin(baseActivity));
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		try {
			// The success message is sent inside processUpdateLessonDataRetustSet before listToXml
			// runs, so a failure while writing the file still reaches the catch and adds an
			// updateLessonDataError message.
			SaxXmlWrite.listToXml(processUpdateLessonDataRetustSet(StringUtils.executionRequest(baseActivity.getString(R.string.domainName)+selectCourseListUrl)), baseActivity.getFileStreamPath(baseActivity.getString(R.string.lessonFileName,baseActivity.getCurrUserId())+".xml"));
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj=e;
			msg.getData().putString("runMethod", "updateLessonDataError");
			handler.sendMessage(msg);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public List processUpdateLessonDataRetustSet(HttpEntity httpResponse) throws Exception {
		List dataList=(List) SaxXMLReader.getObject(httpResponse);
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		msg.obj=dataList.get(0);
		String currLessonVerion=baseActivity.getIntentString("lessonVerion");
		// Element 1 is compared as a string against the stored version; for example, a stored "3"
		// and a server value 4 differ, so element 2 is passed to jieyaNetworkFile and "4" is
		// stored.
		if (currLessonVerion==null||"".equals(currLessonVerion)||!currLessonVerion.equals(dataList.get(1)+"")) {
			StringUtils.jieyaNetworkFile(dataList.get(2)+"", baseActivity.getDir(baseActivity.getString(R.string.lessonCongifName), Context.MODE_PRIVATE));
			baseActivity.setIntentString("lessonVerion",dataList.get(1)+"");//更新本地版本号
		}
		msg.getData().putString("runMethod", "updateLessonDataSuccess");
		handler.sendMessage(msg);
		return dataList;
	}

	public void loadlocalhostLessonData() {
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		try {
			@SuppressWarnings("rawtypes")
			List dataList=(List) SaxXMLReader.getObject(baseActivity.openFileInput(baseActivity.getString(R.string.lessonFileName,baseActivity.getCurrUserId())+baseActivity.getString(R.string.configExtensionStr)));
			msg.getData().putString("runMethod", "loadlocalLessonDataSuccess");
			// Storing the local file's version lets a later update skip jieyaNetworkFile when the
			// server reports the same version.
			baseActivity.setIntentString("lessonVerion", dataList.get(1)+"");
			msg.obj=dataList.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj=e;
			msg.getData().putString("runMethod", "loadlocalLessonDataError");
		}
		// Sent once on either path, since the catch only fills in the message.
		handler.sendMessage(msg);
	}
}
