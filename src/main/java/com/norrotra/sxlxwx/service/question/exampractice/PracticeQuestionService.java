/*
 * Runs a normal paper practice session on top of QuestionService. On create it shows the paper
 * name, then reads the last question index saved for this paper in the user's SharedPreferences
 * and offers a continue-or-restart dialog before loading a question. Each answer goes into an
 * in-memory map of question id to errordo, which drives the done count and accuracy in the header.
 * The answer is also written to the paper answer row and, when wrong, counted in the
 * wrong-question table. On exit it submits the last question, updates the paper's frequency once
 * every question is answered, and uploads the answers in a background thread when getAPNType
 * returns 1. The current index, answerId and frequency are passed between methods as the
 * activity's intent extras.
 */
package com.norrotra.sxlxwx.service.question.exampractice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.service.question.QuestionTypeService;
import com.norrotra.sxlxwx.service.threads.AnswerThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 正常练习题目服务
 */
public class PracticeQuestionService extends QuestionService {

	/**
	 * Answering the same question again overwrites its entry, so the size is the number of
	 * distinct questions answered in this session.
	 */
	private Map<String, Integer> questionStatistics = new HashMap<String, Integer>();  //key questionId  value errordo
	/**
	 * Only statisticsQuestion sets this, by recounting the map entries whose errordo is 0.
	 */
	private int correctQuestionCount = 0;
	
	public PracticeQuestionService(BaseActivity baseActivity){
		super(baseActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPracticeDate();
	}
	
	@Override
	public void initQuestioTypeService(QuestionTypeService questionTypeService){
		super.initQuestioTypeService(questionTypeService);
		TextView questionType = questionTypeService.getQuestionType();
		// Example: 10 questions, 4 answered and 3 of them correct gives 3/4*100 = 75, so the text
		// ends "共10题 已做4题 正确率75%"; with nothing answered it shows 0%.
		questionType.setText(questionType.getText()+"\n共"+getQuestionListCount()+"题 已做"+
				questionStatistics.size()+"题 正确率"+(questionStatistics.size() > 0?Math.round((double)correctQuestionCount/
						(double)questionStatistics.size()*100):0)+"%");
	}
	
	public void initPracticeDate() {
		baseActivity.setTextViewText(R.id.paperName, baseActivity.getIntent().getStringExtra("paperName"));
		baseActivity.setOnTouchListener(R.id.exitButtonId, R.drawable.back_2_03, R.drawable.backbutton);
		// The dialog, or the direct nextQuestion call, runs before the background-change event is
		// attached.
		selectLastQuestionIndexAndRunNextQuestion();
		setViewAddSelectedChangeBackgroundEvent();
	}
	
	/**
	 * 查询上次做到的题目id并显示对话框
	 */
	public void selectLastQuestionIndexAndRunNextQuestion() {
		int lastQuestionIndex = -1;
		if(isSaveOrSelectLastQuestion()){
			// The key is "paperId_practice_" plus the paper id, with -1 when nothing is stored; it
			// is read only when isSaveOrSelectLastQuestion allows it.
			lastQuestionIndex = baseActivity.getCurrUserSharedPreferences().getInt("paperId_practice_"+baseActivity.getIntentString("paperId"),-1);
		}
		// A saved index of 0 also counts as no progress, so the first question restarts without a
		// dialog even though saveLastQuestionIndex can store 0.
		if(lastQuestionIndex <= 0){
			baseActivity.setIntentInt("currQuestionIndex", -1);
			nextQuestion();
		}else{
			showLastQuestionBuilder(lastQuestionIndex);
		}
	}
	
	/**
	 * Joins the first getQuestionListCount ids with commas, e.g. [12, 15, 20] gives "12,15,20"; a
	 * count of 0 gives an empty string.
	 */
	private String getQuestionIdsSql(){
		StringBuilder questionIdsStr = new StringBuilder();
		for (int i=0;i<this.getQuestionListCount();i++) {			
			String questionId = getConductExamActivity().getQuestionIds().get(i)+"";
			if(questionIdsStr.length() == 0){
				questionIdsStr.append(questionId);
			}else{
				questionIdsStr.append(",");
				questionIdsStr.append(questionId);
			}
		}
		return questionIdsStr.toString();
	}
	
	/**
	 * 保存做到的题目的id
	 */
	public void saveLastQuestionIndex() {
		if(isSaveOrSelectLastQuestion()){
			// The value -1 means no question has been shown yet, so nothing is saved and any
			// earlier saved index is kept.
			if(baseActivity.getIntentInt("currQuestionIndex") > -1){
				System.out.println(baseActivity.getIntentInt("currQuestionIndex"));
				SharedPreferences.Editor edit = baseActivity.getCurrUserSharedPreferences().edit();
				edit.putInt("paperId_practice_"+baseActivity.getIntentString("paperId"), baseActivity.getIntentInt("currQuestionIndex"));
				// commit writes synchronously, so the index is stored before onDestroy goes on.
				edit.commit();
			}
		}
	}

	/**
	 * 显示上次做到练习题
	 * @param lastQuestionIndex
	 */
	public void showLastQuestionBuilder(final int lastQuestionIndex){
		// Both buttons only cancel the dialog, and the cancel listener then calls nextQuestion.
		// Every choice, including a back-press cancel, therefore loads a question; the only
		// difference is whether currQuestionIndex was moved first.
		AlertDialog.Builder lastQuestionBuilder = baseActivity.getBuilder(R.string.onlienePracticelastQuestionBuilderStr);
        lastQuestionBuilder.setNegativeButton(R.string.continuePracticeStr,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				// A saved 7 stores 6, matching the -1 set for a fresh start before nextQuestion
				// runs.
				baseActivity.setIntentInt("currQuestionIndex", lastQuestionIndex - 1);
				dialog.cancel();
			}
		});
        lastQuestionBuilder.setNeutralButton(R.string.scratchPracticeStr,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
        lastQuestionBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				nextQuestion();
			}
		});
        lastQuestionBuilder.show();
	}

	@Override
	public void eventProcess(View v) {
		// Every view sent here must carry a tag, because getTag().toString() is called before the
		// comparison.
		if("determine".equals(v.getTag().toString())){
			determine();
		}else{
			super.eventProcess(v);
		}
	}
	
	@Override
	public int getAnswerId(SQLiteDatabase db){
		// A value of -1 means not resolved yet. After the first lookup the id is cached in the
		// intent, so later calls skip the database. A missing paper answer row is created and the
		// frequency reset to 0; otherwise the frequency comes from "Frequency", defaulting to 0.
		int answerId = baseActivity.getIntentInt("answerId");
		String paperid = baseActivity.getIntentString("paperId");
		if(answerId == -1){
			Map<String,String> paperAnswer = PaperInfoDao.getPaperAnswer(db,paperid, baseActivity.getCurrUserId());
			//如果没有考卷答案就插入一条
			if(paperAnswer == null){
				answerId = PaperInfoDao.addPaperAnswer(db, baseActivity.getCurrUserId(), paperid);
				baseActivity.setIntentInt("frequency", 0);
			}else{
				baseActivity.setIntentInt("frequency", TypeUtils.findIntbyName(paperAnswer, "Frequency",0));
				answerId = TypeUtils.findIntbyName(paperAnswer, "AnswerId");
			}
			baseActivity.setIntentInt("answerId", answerId);
		}
		return answerId;
	}
	
	@Override
	public String getNextQuestionid(){
		// The index from getCurrQuestionIndexAndProcess is used as a position in the activity's id
		// list.
		return getConductExamActivity().getQuestionIds().get(getCurrQuestionIndexAndProcess())+"";
	}
	
	@Override
	public void addUserAnswer(SQLiteDatabase db,String completeUserAnswer){
		int answerId = getAnswerId(db);
		String paperId = baseActivity.getIntentString("paperId");
		String questionId = baseActivity.getIntentString("currQuestionId");
		// errordo 0 marks a correct answer. A missing or non-numeric value makes parseInt throw
		// before anything is recorded.
		int userAnswerState = Integer.parseInt(baseActivity.getIntentString("errordo"));
		addQuestionAndStatisticsQuestion(questionId, userAnswerState);
		PaperInfoDao.updateOrAddUserAnswer(db, completeUserAnswer, answerId, paperId, questionId, userAnswerState);
		addWrongtitlePracticeUserAnswer(db,completeUserAnswer,paperId,questionId,userAnswerState);
	}
	
	public void addQuestionAndStatisticsQuestion(String questionId, int errordo){
		questionStatistics.put(questionId, errordo);
		statisticsQuestion();
	}
	/**
	 * 用来统计正确数量
	 */
	public void statisticsQuestion() {
		// The count is rebuilt from scratch so a question answered wrong and then right counts
		// only with its latest state, e.g. {a:0, b:1, c:0} gives 2.
		correctQuestionCount = 0;
		Collection<Integer> ints = questionStatistics.values();
		for (Integer errordo : ints) {
			if(errordo == 0){
				correctQuestionCount++;
			}else{
				System.out.println("错误");
			}
		}
		System.out.println("correctQuestionCount===================="+correctQuestionCount);
	}
	
	/**
	 * 添加错题用户答案
	 */
	public void addWrongtitlePracticeUserAnswer(SQLiteDatabase db,String completeUserAnswer,
			String paperId,String questionId,int userAnswerState){
		// Only wrong answers touch the wrong-question table. An existing record gets status 1 and
		// Errors plus one (a missing Errors value counts as 1, giving 2). Otherwise a new record
		// is added under the root catalog and the current type id.
		if(userAnswerState != 0){
			Map<String,String> questionWrong = QuestionInfoDao.getQuestionWrong(db, questionId, baseActivity.getCurrUserId());
			//没有插入，答过则更新
			if(questionWrong != null){
				QuestionInfoDao.updateQuestionWrong(db, baseActivity.getCurrUserId(), questionId, 1,
						TypeUtils.findIntbyName(questionWrong, "Errors",1)+1);
			}else{
				QuestionInfoDao.addQuestionWrong(db, baseActivity.getCurrUserId(), questionId, 
						baseActivity.getRootCatalogId(), baseActivity.getIntentString("currTypeId"));
			}
		}
	}
	
	@Override
	public String getOneQuestion(String questionId){
		return baseActivity.getString(R.string.getOneQuestionDetailedUrl, questionId
				,StringUtils.getSignature());
	}
	
	@Override
	public String getOneQuestionAndAddlastURL(String questionId,String lastQuestionId,String lastpaperId){
		// A null questionId switches to the addPaperUserAnswer format, but the same positional
		// arguments are passed to either format.
		int stringId = R.string.getOneQuestionAndAddlast1;
		if(questionId == null){
			stringId = R.string.addPaperUserAnswerUrl1;
		}
		return baseActivity.getString(stringId, questionId, lastQuestionId,
				baseActivity.getIntentString("userId"), baseActivity.getIntentString("userAnswer")
				,baseActivity.getIntentString("errordo"),
				baseActivity.getIntentString("currSocre"), baseActivity.getIntentString("userscore"),lastpaperId,baseActivity.getIntentString("rootCatalogId")
				,StringUtils.getSignature(),ControlsUtils.getNowIsLogin(baseActivity));
		
	}
	
	@Override
	public void onDestroy() {
		// The position is saved before the base class tears down.
		saveLastQuestionIndex();
		super.onDestroy();
	}
	
	@Override
	public void exit(){
		// The last answer is submitted before the statistics query so that it can count toward
		// completion, and the upload comes before the activity closes.
		submitLastQuestionInfo();
		setPracticeStatistics();
		wifiUploadPracticeAnswer();
		baseActivity.exit();
	}
	
	public void wifiUploadPracticeAnswer() {
		// Only type 1 uploads; every other value just logs.
		switch (JudgeUtils.getAPNType(baseActivity)) {
		case 1://只有wift 网络情况下上传练习记录
			System.out.println("----------------------wift-------------上传练习记录");
			uploadPracticeAnswer();
			break;
		default:
			System.out.println("----------------------不是wift，不上传记录--------------------------");
			break;
		}
	}
	
	public void uploadPracticeAnswer() {
		try {
			// Any exception here, such as a failed cast, is printed and swallowed so exit still
			// proceeds; a null data map skips the upload.
			final AnswerThreadService baseThreadService = (AnswerThreadService)this.baseActivity.getBaseThreadService(null);
			final Map<String, String> data = baseThreadService.getPaperUserAnswerData();
			if(data != null){
				final String str = this.baseActivity.getString(R.string.domainName)+this.baseActivity.getString(R.string.uploadPaperAnswerUrl);
				// The post runs on its own thread, so exit does not wait for it; an IOException is
				// only logged and there is no retry.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							StringUtils.executionRequestPost(str, data);
							System.out.println("上传记录成功");
						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("上传记录成失败");
						}				
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPracticeStatistics(){
		baseDao.execute(new BaseDao.CustomExecuteInterface() {
			@Override
			public Object execute(SQLiteDatabase db) {
				// The upload goes ahead only if questionCount equals the paper's question count
				// and minQuestionCount differs from the stored frequency. Example: 10 questions,
				// questionCount 10, minQuestionCount 2 and frequency 1 updates the paper to 2.
				Map<String, String> questionAnswerFrequency = QuestionInfoDao.getUserAnswerFrequency(db, getAnswerId(db)+"", getQuestionIdsSql());
				//若是已做完
				if(questionAnswerFrequency != null && 
						TypeUtils.findIntbyName(questionAnswerFrequency, "questionCount") == getQuestionListCount() 
						&& TypeUtils.findIntbyName(questionAnswerFrequency, "minQuestionCount")
						!= baseActivity.getIntentInt("frequency", 0)){
					//修改试卷的统计数据
					PaperInfoDao.updatePaperAnswerFrequency(db,getAnswerId(db)+"", 
							TypeUtils.findIntbyName(questionAnswerFrequency, "minQuestionCount"));
					// The second getAnswerId call returns the cached intent value without another
					// query.
					onPracticeStatisticsChange(TypeUtils.findIntbyName(questionAnswerFrequency, "minQuestionCount")); 
				}
				return null;
			}
		});
	}
	
	/**
	 * 当记录改变时调用
	 * @param frequency
	 */
	public void onPracticeStatisticsChange(int frequency){
		// The same intent carrying the new frequency becomes the activity result under
		// PRACTICE_QUESTION_RESULT_CODE.
		baseActivity.setIntentInt("frequency", frequency);  //使练习列表修改统计数据
		baseActivity.setResult(OnlinePracticeActivity.PRACTICE_QUESTION_RESULT_CODE, baseActivity.getIntent());
	} 
	
}
