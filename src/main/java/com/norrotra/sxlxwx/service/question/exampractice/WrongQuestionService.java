/*
 * Reuses the practice flow for drilling wrong questions, with no paper answer row (answerId 0), no
 * saved position, no statistics and no upload. A correct answer sets the question's wrong record
 * to status 2 and drops it from the id list. When the list is empty, the last answer is submitted
 * and a "wrongTitleDone" message is posted to the activity's handler.
 */
package com.norrotra.sxlxwx.service.question.exampractice;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.io.IOException;

public class WrongQuestionService extends PracticeQuestionService {
	
	public WrongQuestionService(BaseActivity baseActivity){
		super(baseActivity);
	}

	/**
	 * 错题练习没有试卷答案
	 */
	@Override
	public int getAnswerId(SQLiteDatabase db){
		// Returning 0 means the intent's answerId and frequency are never set from here.
		return 0;
	}
	
	@Override
	public void addUserAnswer(SQLiteDatabase db,String completeUserAnswer){
		int errordo = Integer.parseInt(baseActivity.getIntentString("errordo"));
		// Wrong answers write nothing; a correct one updates the record with status 2 and -1.
		if(errordo == 0){
			String questionId = baseActivity.getIntentString("currQuestionId");
			QuestionInfoDao.updateQuestionWrong(db,  baseActivity.getCurrUserId(), questionId, 2, -1);
		}
	}
	
	@Override
	public void questionIsError(int errordo){
		super.questionIsError(errordo);
		if(errordo == 0){
			// getIntentInt gives an int, so the remove is by position. Example: ids [a, b, c] with
			// index 1 correct leaves [a, c] and index 0, so index + 1 now points at c.
			getConductExamActivity().getQuestionIds().remove(baseActivity.getIntentInt("currQuestionIndex"));
			baseActivity.setIntentInt("currQuestionIndex", baseActivity.getIntentInt("currQuestionIndex") - 1);
		}
	}
	
	public void submitLastWrongQuestion() throws IOException{
		// Any IOException propagates out through getOneQuestion.
		String str = getConductExamActivity().getString(R.string.domainName)+getQuestionRequestURl().toString();
		StringUtils.executionRequest(str);
	}
	
	@Override
	public void getOneQuestion() throws Exception{
		// An empty list means every wrong question was answered correctly, so the final answer is
		// submitted instead of fetching another question.
		if(getConductExamActivity().getQuestionIds().size() <= 0){
			submitLastWrongQuestion();
			sendMessageWrongTitleDone();
		}else{
			super.getOneQuestion();
		}
	}
	
	public void sendMessageWrongTitleDone(){
		Handler handler = getConductExamActivity().getHandler();
		Message msg = handler.obtainMessage();
		msg.getData().putString("runMethod", "wrongTitleDone");
		handler.sendMessage(msg);
	}
	
	@Override
	public void setPracticeStatistics(){
		
	}
	
	@Override
	public boolean loadlocationQuestionInfo(){
		// When the list is empty, a failed submit returns false without posting the done message.
		boolean loadlocationQuestionInfo = true;
		if(getConductExamActivity().getQuestionIds().size() <= 0){
			try {
				super.addUserAnswer();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			sendMessageWrongTitleDone();
		}else{
			loadlocationQuestionInfo = super.loadlocationQuestionInfo();
		}
		return loadlocationQuestionInfo;
	}
	
	@Override
	public String getOneQuestionAndAddlastURL(String questionId,String lastQuestionId,String lastpaperId){
		// A null questionId falls back to lastQuestionId, so this format always gets a question
		// id.
		int stringId = R.string.getOneQuestionAndUpdateErrorQuestionUrl;
		if(questionId == null){
			questionId = lastQuestionId;
		}
		return baseActivity.getString(stringId, questionId, lastQuestionId,
				baseActivity.getIntentString("userId")
				,baseActivity.getIntentString("errordo")
				,StringUtils.getSignature(),ControlsUtils.getNowIsLogin(baseActivity));
	}
	
	@Override
	public boolean isSaveOrSelectLastQuestion(){
		// Disables both saving and restoring the position, so each drill starts fresh.
		return false;
	}
	
	@Override
	public void wifiUploadPracticeAnswer(){
		
	}
}
