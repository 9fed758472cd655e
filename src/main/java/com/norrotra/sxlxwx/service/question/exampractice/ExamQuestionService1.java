/*
 * Runs a timed exam on top of QuestionService, keeping shared state in intent extras such as
 * answerId, examTime, currQuestionIndex and examUserAnswer. onCreate finds the clock view and
 * calls initData, which calls getAnswerId(); when answerId is -1, this resumes a stored answer
 * record or creates one, then starts a one-second Timer. Each tick lowers examTime and posts
 * either "updateExamDateTime" or, at zero, "jiaojuan" through the activity's Handler. Handing in
 * saves the current answer, stores the score as sum minus a non-negative deduction and finishes
 * the activity. The question index is kept in per-user SharedPreferences between sessions and
 * cleared after handing in.
 */
package com.norrotra.sxlxwx.service.question.exampractice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.ExamInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.service.question.QuestionTypeService;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.ConductExamActivity;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 考试服务
 */
public class ExamQuestionService1 extends QuestionService{
	/**
	 * Clock text view; it is null until onCreate finds it.
	 */
	protected TextView dateTimeText;
	/**
	 * Created on first use; set back to null whenever it is cancelled, on time-out, hand-in or
	 * destroy.
	 */
	private Timer timer;

	public ExamQuestionService1(BaseActivity baseActivity) {
		super(baseActivity);
	}
	/**
	 * Set only after the score has been written. From then on, isSaveOrSelectLastQuestion is false
	 * and saved progress is removed.
	 */
	public boolean isjiaojuan=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateTimeText = (TextView) baseActivity.findViewById(R.id.questionTextItem3);
		// Must run after dateTimeText is assigned, because initData writes "00:00" into it.
		initData();
	}

	public void initData() {
		baseActivity.setTextViewText(R.id.questionTextItem2, R.string.jiaojuanStr);
		baseActivity.setTextViewText(R.id.paperName, baseActivity.getIntent().getStringExtra("paperName"));
		baseActivity.setViewTag(R.id.questionLayoutItem2, "jiaojuanClick");
		baseActivity.setViewTag(R.id.questionLayoutItem3, "loadAllQuestion");
		baseActivity.setViewBackground(R.id.questionImgItem2, R.drawable.icon_finish1);//交卷
		baseActivity.setViewBackground(R.id.questionImgItem3, R.drawable.icon_set_n);
		setViewAddSelectedChangeBackgroundEvent();
		dateTimeText.setText("00:00");
		// The return value is unused; the call is made for its side effects: opening or creating
		// the answer record, loading the first question and starting the timer.
		getAnswerId();
	}
	
	public int getAnswerId() {
		int id;
		try {
			// If execute throws, the id falls back to 0.
			id = (Integer)baseDao.execute(new BaseDao.CustomExecuteInterface(){
				public Object execute(SQLiteDatabase db) {
					return getAnswerId(db);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			id = 0;
		}
		return id;
	}
	
	/**
	 * Does its work only while answerId is -1. It then stores the new id in the intent, so later
	 * calls from loadUserAnswer, addUserAnswer and jiaojuan just return it, and the timer starts
	 * only once.
	 */
	public int getAnswerId(SQLiteDatabase db) {
		int id = baseActivity.getIntentInt("answerId");
		if (-1 == id) {
			String paperId = baseActivity.getIntentString("paperId");
			int initExamTime = baseActivity.getIntentInt("examTime");
			String examId = baseActivity.getIntentString("examId");
			Map<String, String> entity = ExamInfoDao.getExamAnswer(db, baseActivity.getCurrUserId(), paperId, examId, initExamTime + "");
			if (null != entity) {//不是新的考试
				id = TypeUtils.findIntbyName(entity, "AnswerId");
				baseActivity.setIntentInt("answerId", id);
				// Times are in milliseconds: a limit of 3,600,000 with a stored examTime of
				// 600,000 leaves 3,000,000, or 50 minutes.
				int examTime = initExamTime - TypeUtils.findIntbyName(entity, "examTime");
				baseActivity.setIntentInt("examTime", examTime);
				selectLastQuestionIndexAndRunNextQuestion();
			} else {
				id = ExamInfoDao.addExamAnswer(db, baseActivity.getCurrUserId(), paperId, examId);
				baseActivity.setIntentInt("answerId", id);
				baseActivity.setIntentInt("currQuestionIndex", -1);//重新做题目
				nextQuestion();
			}
			// Runs for both resumed and new exams.
			startTimeCarryOutAnAssignment();
		}
		return id;
	}
	
	public void startTimeCarryOutAnAssignment() {
		if (null == timer) timer = new Timer();
		TimerTask task = new TimerTask() {//继承TimerTask来实现定时器
			public void run () {
				//Message应该是在Handler.send它之前获得的
				int examTime = baseActivity.getIntentInt("examTime");//获取考试剩余时间
				examTime -= 1000;//减去1秒
				baseActivity.setIntentInt("examTime", examTime);
				// The task runs on the Timer's own thread, so work on the screen is passed to the
				// activity's handler as a method name under "runMethod".
				Handler handler = baseActivity.getHandler();
				Message msg = handler.obtainMessage();//得到一个消息
				// The timer cancels itself inside its last task, so no tick follows the hand-in
				// request.
				if(examTime <= 0) {//考试终止
					if (null != timer) {
						timer.cancel();//终止定时器线程
						timer = null;
					}
					msg.getData().putString("runMethod", "jiaojuan");//要执行的方法名
				} else {
					msg.getData().putString("runMethod", "updateExamDateTime");
				}
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000L, 1000L);//1秒后开始每隔1秒进行一次
	}

	/**
	 * Each entry of getQuestionIds is a list whose element 0 is the question id and element 1 its
	 * score.
	 */
	public String getNextQuestionid() {
		return ((List)getConductExamActivity().getQuestionIds().get(getCurrQuestionIndexAndProcess())).get(0)+"";
	}
	
	public String getCurrQuestionSocre() {
		return getQuestion().get(1)+"";
	}
	
	public void setViewAddSelectedChangeBackgroundEvent() {
		// One listener object is shared by all four bottom layout items.
		BackgroundCutoverSelected backgroundCutoverSelected = BackgroundCutoverSelected.getBackgroundCutoverSelected(R.drawable.tengseback, R.drawable.heiseback);
		baseActivity.findViewById(R.id.questionLayoutItem1).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem2).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem4).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem3).setOnTouchListener(backgroundCutoverSelected);
	}
	
	public List getQuestionInfo(SQLiteDatabase db, String questionId,String paperId) {
		// Puts the stored answer into the intent before the question is built, so
		// initQuestioTypeService can show it.
		loadUserAnswer(questionId);
		return super.getQuestionInfo(db, questionId,paperId);
	}
	
	@Override
	public void onDestroy() {
		// Progress is stored before the parent tears down; the clock stops with the screen.
		saveLastQuestionIndex();
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	public void selectLastQuestionIndexAndRunNextQuestion() {
		int index = -1;
		if (isSaveOrSelectLastQuestion()) {
			// The key is per paper within the current user's preferences; a missing key gives -1.
			index = baseActivity.getCurrUserSharedPreferences().getInt("paperId_exam_" + baseActivity.getIntentString("paperId"), -1);
		}
		// A stored 0 is treated like no progress. A stored 5, for example, sets 4 before
		// nextQuestion runs.
		if (-1 == index || 0 == index) {//没有上次的进度，从头开始
			baseActivity.setIntentInt("currQuestionIndex", -1);
		} else {//有上次的进度，nextQuestion会把它加1
			baseActivity.setIntentInt("currQuestionIndex", index - 1);
		}
		nextQuestion();
	}
	
	public void saveLastQuestionIndex() {
		// Once the paper is handed in, isSaveOrSelectLastQuestion removes the key and returns
		// false, so nothing is written back.
		if (isSaveOrSelectLastQuestion() && baseActivity.getIntentInt("currQuestionIndex") > -1) {
			System.out.println(baseActivity.getIntentInt("currQuestionIndex"));
			SharedPreferences.Editor editor = baseActivity.getCurrUserSharedPreferences().edit();
			editor.putInt("paperId_exam_" + baseActivity.getIntentString("paperId") , baseActivity.getIntentInt("currQuestionIndex"));
			editor.commit();
		}
	}
	
	public String getOneQuestion(final String questionId) {
		return baseActivity.getString(R.string.getOneQuestionDetailedUrl, questionId, StringUtils.getSignature());
	}
	
	/**
	 * Both previous ids are ignored.
	 */
	public String getOneQuestionAndAddlastURL(String questionId, String prevQuestionId, String prevPaperId) {
		return getOneQuestion(questionId);//在考试中用不上lastQuestionId  and lastPaperId
	}
	
	public void addUserAnswer(SQLiteDatabase db, String userAnswer) {
		// Once the record exists, this just returns the intent's answerId.
		int answerId = getAnswerId(db);
		String questionId = baseActivity.getIntentString("currQuestionId");
		float userScore = TypeUtils.toFloat(baseActivity.getIntentString("userscore"), 0);
		// Throws NumberFormatException if "errordo" is missing or not numeric.
		int isRight = Integer.parseInt(baseActivity.getIntentString("errordo"));
		ExamInfoDao.updateOrInsertUserAnswer(db, userAnswer, answerId, questionId, userScore, isRight, baseActivity.getIntentString("currTypeId"));
	}
	
	public void loadUserAnswer(final String questionId) {
		try {
			baseDao.execute(new BaseDao.CustomExecuteInterface() {
				public Object execute(SQLiteDatabase db) {
					Map<String, String> entity = QuestionInfoDao.getUserAnswer(db, getAnswerId(db)+"", questionId);
					if (null != entity) {
						String userAnswer = StringUtils.utf_8URLDecoder(entity.get("UserAnswer"));
						baseActivity.setIntentString("examUserAnswer", userAnswer);
						baseActivity.setIntentFloat("examUserScore", TypeUtils.findFloatbyName(entity, "UserScore"));
						baseActivity.setIntentInt("examIsRight", TypeUtils.findIntbyName(entity, "IsRight"));
						// For answers not starting with "_", the count is the number of "|" plus
						// one: "a|b|c" gives 3.
						if(userAnswer.indexOf("_") != 0){
							baseActivity.setIntentInt("borrowingCount", StringUtils.characterOccurrence(userAnswer, "|")+1);
						}
					} else {
						// With no stored answer, score 0 and IsRight 1 become the defaults.
						baseActivity.removeIntentData("examUserAnswer");
						baseActivity.setIntentFloat("examUserScore", 0);
						baseActivity.setIntentInt("examIsRight", 1);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as an unchecked NullPointerException carrying the original
			// message.
			throw new NullPointerException(e.toString());
		}
	}
	
	/**
	 * The current answer is checked before moving, so a changed answer gets flagged.
	 */
	public void nextQuestion() {
		submitUserAnswer();
		super.nextQuestion();
	}
	
	public void upQuestion() {
		submitUserAnswer();
		super.upQuestion();
	}
	
	public void submitUserAnswer() {
		// Skipped while currPracticeCount is 0. A null current answer, or one equal to the answer
		// loaded from storage, leaves the flag unchanged.
		if (baseActivity.getIntentInt("currPracticeCount") != 0) {
			String lastUserAnswer = baseActivity.getIntentString("examUserAnswer");
			String currUserAnswer = getQuestionTypeService().getUserAnswer();
			if (currUserAnswer != null && !currUserAnswer.equals(lastUserAnswer)) {
				baseActivity.setIntentInt("isPressDetermine", ConductExamActivity.PRESSDETERMINE);
				System.out.println("考试------------------------------提交答案");
			}
		}
	}
	
	@Override
	public void submitLastQuestionInfo() {
		submitUserAnswer();
		super.submitLastQuestionInfo();
	}
	
	public List getQuestion() {
		// Unlike getNextQuestionid, this reads the row at the current index without advancing it.
		return (List)getConductExamActivity().getQuestionIds().get(getConductExamActivity().getCurrQuestionIndex());
	}

	public String getQuestionId() {
		return getQuestion().get(0) + "";
	}
	
	public void initQuestioTypeService(QuestionTypeService questionTypeService) {
		super.initQuestioTypeService(questionTypeService);
		String userAnswer = baseActivity.getIntentString("examUserAnswer");
		if (null != userAnswer) {
			questionTypeService.setUserAnswer(userAnswer);
		}
	}
	
	/**
	 * isPressDetermine is set to PRESSDETERMINE around saveCurrAnswer and addUserAnswer, then to
	 * DETERMINEBOUNCE before the score is computed.
	 */
	public void jiaojuan() {
		float score = 0;
		try {
			baseActivity.setIntentInt("isPressDetermine", ConductExamActivity.PRESSDETERMINE);
			saveCurrAnswer();
			addUserAnswer();
			baseActivity.setIntentInt("isPressDetermine", ConductExamActivity.DETERMINEBOUNCE);
			score = (Float) baseDao.execute(new BaseDao.CustomExecuteInterface() {
				public Object execute(SQLiteDatabase db) {
					int answerId = getAnswerId(db);
					float buckleScore = QuestionInfoDao.getPaperInfoBuckleScore(db, answerId);
					// A negative deduction counts as 0. A sum of 100 with a deduction of 12.5
					// gives 87.5; with a deduction of -3 it gives 100.
					buckleScore = buckleScore >= 0 ? buckleScore : 0;
					float sumScore = QuestionInfoDao.getPaperInfoSumScore(db, answerId);
					ExamInfoDao.updateExamAnswer(db, buckleScore, sumScore, answerId+"", baseActivity.getCurrUserId());
					return sumScore - buckleScore;
				}
			});
			
			isjiaojuan=true;
		} catch (Exception e) {
			// The paper was not handed in: the error is shown and the exam stays open to hand in
			// again.
			baseActivity.showMess(baseActivity.getString(R.string.jiaojuanErrorStr));
			e.printStackTrace();
			return;
		}
		
		// The timer stops once the paper is handed in.
		if (null != timer) {
			timer.cancel();//终止定时器线程
			timer = null;
		}
		
		baseActivity.showMess("交卷了,分数为"+score);
	    baseActivity.finish();
	}
	@Override
	public boolean isSaveOrSelectLastQuestion() {
		// Calling isjiaojuan() has a side effect, so each check made after hand-in also clears the
		// saved index.
		return super.isSaveOrSelectLastQuestion() && !isjiaojuan();
	}
	
	public boolean isjiaojuan(){
		if(isjiaojuan){
			SharedPreferences.Editor editor = baseActivity.getCurrUserSharedPreferences().edit();
			editor.remove("paperId_exam_" + baseActivity.getIntentString("paperId"));//删除上次的进度
			editor.commit();
		}
		return  isjiaojuan;
	}
	
	public void jiaojuanClick() {
		AlertDialog.Builder builder = baseActivity.getBuilder(R.string.isjiaojuanStr);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Only the neutral (confirm) button hands in; the negative button just closes the
				// dialog.
				if (DialogInterface.BUTTON_NEUTRAL == which) {
					jiaojuan();
				}
			}
		};
		builder.setNeutralButton(R.string.determineStr, clickListener);
		builder.setNegativeButton(R.string.cancelStr, clickListener);
		builder.show();
	}
	
	public void eventProcess(View v) {
		// Views are routed by their tag; any tag other than "jiaojuanClick" goes to the parent.
		if ("jiaojuanClick".equals(v.getTag())) {
			jiaojuanClick();
		} else {
			super.eventProcess(v);
		}
	}

	/**
	 * 3,725,000 ms becomes 3725 s, which gives hh 1, mm 2, ss 5 and "01:02:05". Under an hour, the
	 * hours are left out, so 125 s shows "02:05".
	 */
	public void updateExamDateTime() {
		int time = baseActivity.getIntentInt("examTime");
		time /= 1000;
		StringBuffer sb = new StringBuffer();
		int ss = time % 60;
		int mm = (time / 60) % 60;
		int hh = ((time / 60) / 60) % 60;
		if (hh > 0) {
			if (hh < 10) {//只需要小时数是2位数的
				sb.append(0);
			}
			sb.append(hh).append(":");
		}
		
		if (mm < 10) {
			sb.append(0);
		}
		sb.append(mm).append(":");
		
		if (ss < 10) {
			sb.append(0);
		}
		sb.append(ss);
		dateTimeText.setText(sb.toString());
	}
	
}
