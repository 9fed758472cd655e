/*
 * Runs the online-practice network and database work for a BaseActivity and reports each outcome
 * by posting a Message to the activity's Handler. The Bundle key "runMethod" names the response
 * and msg.obj carries the payload. The request builders fill a URL template from string resources
 * with a catalog or paper id, the user id, a signature and the login flag, prefix the domain name,
 * fetch the URL and parse the XML body with SaxXMLReader. Question lists from the server and from
 * the local wrong-answer table all pass through sendQuestionMessage. That method reads the
 * currOperatingType intent value, so each entry method writes that value before the list is sent.
 */
package com.norrotra.sxlxwx.service.threads;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;

/**
 * 在线练习的线程服务
 * 
 * 
 */
public class OnlinePracticeThreadService extends AnswerThreadService {

	public OnlinePracticeThreadService(String runMethod,
			BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}

	@Override
	public void error(Exception e) {
		// Every failure goes to the UI side as an executionError message that carries the
		// exception itself, so the activity handler can decide what to show; the stack trace is
		// also printed.
		Handler handler = baseActivity.getHandler();
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		data.putString("runMethod", "executionError");
		msg.obj = e;
		handler.sendMessage(msg);
		e.printStackTrace();
	}

	/**
	 * 执行针对在线练习的操作
	 */
	public void selectStrengtheningPractice() throws IllegalStateException,
			SAXException, IOException, ParserConfigurationException {
		// The root catalog id, current user, signature and login flag fill the placeholders of
		// strengtheningPracticeUrl1 in this order, so reordering them changes the query that is
		// sent.
		String catalogId = baseActivity.getRootCatalogId();
		String userId = baseActivity.getCurrUserId();
		String signature = StringUtils.getSignature();
		String isLogin = ControlsUtils.getNowIsLogin(baseActivity);
		String selectPaperInfoUri = baseActivity.getString(
				R.string.strengtheningPracticeUrl1, catalogId, userId, signature, isLogin);
		HttpEntity entity = StringUtils.executionRequest(baseActivity
				.getString(R.string.domainName) + selectPaperInfoUri);
		processselectStrengtheningPractice(entity);
	}

	/**
	 * 处理执行针对在线练习操作返回结果
	 */
	public void processselectStrengtheningPractice(HttpEntity entity)
			throws SAXException, IOException, ParserConfigurationException {
		// A null parse result becomes an empty list, so the handler always receives a list object,
		// even when the response held nothing.
		@SuppressWarnings("unchecked")
		ArrayList<Object> selectDatas = (ArrayList<Object>) SaxXMLReader
				.getObject(entity);
		if (selectDatas == null) {
			selectDatas = new ArrayList<Object>();
		}
		Handler handler = baseActivity.getHandler();
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		data.putString("runMethod", "getStrengtheningPracticeResponse");
		msg.obj = selectDatas;
		handler.sendMessage(msg);
	}

	/**
	 * 获取所有的问题
	 * 
	 * @throws Exception
	 */
	public void getQuestion(String url) throws Exception {
		HttpEntity entity = StringUtils.executionRequest(baseActivity
				.getString(R.string.domainName) + url);
		// Unlike processselectStrengtheningPractice, a null parse result is passed on unchanged
		// here, and sendQuestionMessage treats null and empty alike.
		@SuppressWarnings("unchecked")
		ArrayList<Object> questionIds = (ArrayList<Object>) SaxXMLReader
				.getObject(entity);
		sendQuestionMessage(questionIds);
	}

	/**
	 * 发送问题的intent信息
	 * 
	 * @param questionIds
	 */
	public void sendQuestionMessage(ArrayList questionIds) {
		Handler handler = baseActivity.getHandler();
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		// A null or empty list is reported as noAuthorityAccess, and nothing is stored in the
		// intent.
		if (questionIds == null || questionIds.size() <= 0) {
			data.putString("runMethod", "noAuthorityAccess");
		} else {
			int currOperatingType = baseActivity.getIntentInt(
					"currOperatingType", -1);
			// In catalog practice the last element is taken as the paper id. With [q1, q2, p7], p7
			// is recorded against the catalog and in the intent, and the list shrinks to [q1, q2]
			// before it is stored.
			if(currOperatingType == OnlinePracticeActivity.CATALOGPRACTICE){
				String paperId = questionIds.get(questionIds.size() - 1).toString();
				addPaperInfo(paperId, baseActivity.getIntentString("catalogId"));
				baseActivity.setIntentString("paperId", paperId);
				questionIds.remove(questionIds.size() - 1);
			}
			// The list reaches the next screen through the intent rather than msg.obj; the handler
			// only receives the startConductExamActivity command.
			baseActivity.setIntentSerializable("questionIds", questionIds);
			data.putString("runMethod", "startConductExamActivity");
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * 记录父节点对应的试卷id号
	 */
	public void addPaperInfo(String paperId,String catalogId){
		// Only an OnlinePracticeActivity has the chapter adapter that keeps the catalog-to-paper
		// map; with any other activity the paper id is not recorded.
		if(baseActivity instanceof OnlinePracticeActivity){
			OnlinePracticeActivity onlinePracticeActivity = (OnlinePracticeActivity)baseActivity;
			onlinePracticeActivity.getChapterCatalogListAdapter().addPaperIdMap(catalogId, paperId);
		}
	}

	/**
	 * 查看catalogId父节点对应的所有问题
	 */
	public void selectCatalogIdCorrespondPaperId() throws Exception {
		// The mode must be set before the request, because sendQuestionMessage reads it to decide
		// whether to split off the trailing paper id.
		baseActivity.setIntentInt("currOperatingType", OnlinePracticeActivity.CATALOGPRACTICE);
		String catalogId = baseActivity.getIntentString("catalogId");
		String userId = baseActivity.getCurrUserId();
		String signature = StringUtils.getSignature();
		String isLogin = ControlsUtils.getNowIsLogin(baseActivity);
		String url = baseActivity.getString(R.string.catalogIdgetQuestionsUrl1,
				catalogId, userId, signature, isLogin);
		getQuestion(url);
	}

	/**
	 * 通过试卷id号查询所有问题
	 */
	public void findPaperIdGetALlQuestion() throws Exception {
		// In strengthening mode the whole returned list is kept as question ids and nothing is
		// removed.
		baseActivity.setIntentInt("currOperatingType", OnlinePracticeActivity.STRENGTHENINGPRACTICE);
		String paperId = baseActivity.getIntentString("paperId");
		String userId = baseActivity.getCurrUserId();
		String signature = StringUtils.getSignature();
		String isLogin = ControlsUtils.getNowIsLogin(baseActivity);
		String url = baseActivity.getString(R.string.getQuestionsUrl1, paperId,
				userId, signature, isLogin);
		getQuestion(url);
	}
	/**
	 * 获取错题集所有问题
	 */
	public void findWrongTitleGetAllQuestion() throws Exception {
		//标明本次练习的类型（4：表示从本地获取）
		baseActivity.setIntentInt("currOperatingType", OnlinePracticeActivity.WRONGTITLEPRACTICE);
		
		// The practice title is the root catalog name, a hyphen and the wrong-title loop label.
		baseActivity.setIntentString("paperName", baseActivity.getIntentString("rootCatalogName")+"-"+baseActivity.getString(R.string.wrongTitleloopPractionStr));

		loadlocationWrongTitleGetAllQuestion();
	}
	
	/**
	 * 从本地数据库获取错题集所有问题
	 * 
	 */
	public void loadlocationWrongTitleGetAllQuestion() throws Exception{
		@SuppressWarnings("unchecked")
		ArrayList<Object> questionIds = (ArrayList<Object>) getBaseDao().execute(new BaseDao.CustomExecuteInterface(){
			public Object execute(SQLiteDatabase db) {
				// This cast needs the service to be driven by an OnlinePracticeActivity, since the
				// catalog ids come from its chapter adapter.
				OnlinePracticeActivity onlinePracticeActivity = (OnlinePracticeActivity)baseActivity;
				List mapList = onlinePracticeActivity.getChapterCatalogListAdapter().getData();
				// The catalog id string comes from the last entry of the adapter's data, with an
				// empty string passed as the fallback argument.
				String fkcatalogIds = TypeUtils.findStringbyIndex(mapList, mapList.size()-1, "");
				return QuestionInfoDao.getQuestionWrongIdList(db, baseActivity.getCurrUserId(), fkcatalogIds);
			}
		});
		sendQuestionMessage(questionIds);
	}
}
