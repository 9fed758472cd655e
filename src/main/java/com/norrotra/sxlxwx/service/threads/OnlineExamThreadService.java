/*
 * Fetches exam data for the current user and posts it to the activity's handler.
 * loadCatalogAllExamInfo requests every exam under the root catalog id. loadPaperAllQuestion
 * requests the questions of the paper and exam named by the "paperId" and "examId" intent strings.
 * Each parses the XML reply and passes the list to a process method that sends it as msg.obj with
 * a success runMethod; error messages carry only the runMethod.
 */
package com.norrotra.sxlxwx.service.threads;

import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.List;

public class OnlineExamThreadService extends AnswerThreadService {

	public OnlineExamThreadService(String runMethod, BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}

	//查询课程组下的所有考试信息 
	public void loadCatalogAllExamInfo(){
		String allExamInfoUrlStr;
		try {
			// The URL is built inside the try, so a failure in getRootCatalogId or in formatting
			// still ends as loadCatalogAllExamInfoError.
			allExamInfoUrlStr = baseActivity.getString(R.string.allExamInfosUrl1, baseActivity.getCurrUserId(),baseActivity.getRootCatalogId(),StringUtils.getSignature(),ControlsUtils.getNowIsLogin(baseActivity));
			processloadCatalogAllExamInfoResults((List)SaxXMLReader.getObject(StringUtils.executionRequest(baseActivity.getString(R.string.domainName)+allExamInfoUrlStr)));	//解析
		} catch (Exception e) {
			Handler handler=baseActivity.getHandler();
			Message msg=handler.obtainMessage();
			e.printStackTrace();
			msg.getData().putString("runMethod", "loadCatalogAllExamInfoError");
			handler.sendMessage(msg);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void processloadCatalogAllExamInfoResults(List data){
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		// The parsed list is posted unchanged; the receiver reads its structure.
		msg.obj=data;
		msg.getData().putString("runMethod", "loadCatalogAllExamInfoSuccess");
		handler.sendMessage(msg);
	}
	
	//加载所有考试题目 
	public void loadPaperAllQuestion(){
		// This URL is built before the try, so an exception here is not turned into a message and
		// propagates to the caller.
		String getExamQuestionsUrl=baseActivity.getString(R.string.getExamQuestionsUrl1,baseActivity.getIntentString("paperId"),baseActivity.getCurrUserId(),StringUtils.getSignature(),baseActivity.getIntentString("examId"),ControlsUtils.getNowIsLogin(baseActivity));
		try {
			@SuppressWarnings("rawtypes")
			List data=(List)SaxXMLReader.getObject(StringUtils.executionRequest(baseActivity.getString(R.string.domainName)+getExamQuestionsUrl));
			processloadPaperAllQuestion(data);
		} catch (Exception e) {
			e.printStackTrace();
			Handler handler=baseActivity.getHandler();
			Message msg=handler.obtainMessage();
			msg.getData().putString("runMethod", "loadPaperAllQuestionError");
			handler.sendMessage(msg);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void processloadPaperAllQuestion(List data){
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		msg.obj=data;
		// Mirrors processloadCatalogAllExamInfoResults, differing only in the runMethod name the
		// handler switches on.
		msg.getData().putString("runMethod", "loadPaperAllQuestionSuccess");
		handler.sendMessage(msg);
	}
}
