/*
 * Drives question navigation, answer saving and question loading for the exam screen, with
 * subclasses supplying ids, URLs and answer storage. State passes between steps through the
 * activity's intent strings and ints, such as laskmethod, currTypeName, userAnswer and
 * isPressDetermine. upQuestion and nextQuestion record a direction and start the thread service
 * "getLocalQuestionAndSubmitLastAnswer". That path saves the previous answer, writes it through
 * baseDao, and reads the next question through sourceBaseDao. The question fields are copied into
 * intent strings and "showQuestion" is posted to the activity handler. getOneQuestion follows the
 * same path but fetches the question as XML from the server.
 */
package com.norrotra.sxlxwx.service.question;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.ConductExamActivity;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration2;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.List;
import java.util.Map;

public abstract class QuestionService {
	
	/**
	 * Created on the first loadAllQuestion call, reused by later calls, and cancelled in
	 * onDestroy.
	 */
	private BaseDialogDecoration2 baseDialogDecoration2;
	/**
	 * Caches the handler for the last looked-up question type; a non-null type name replaces it.
	 */
	protected QuestionTypeService questionTypeService;
	protected TextView resolveTextView;
	protected TextView resolveTextView2;
	protected WebView questionContent;
	/**
	 * Assigned in onCreate and used to write user answers; sourceBaseDao is assigned lazily in
	 * getDBQuestionInfo and used to read questions. Both are released in onDestroy.
	 */
	protected BaseDao baseDao;
	protected BaseDao sourceBaseDao;
	protected BaseActivity baseActivity;
	
	public ConductExamActivity getConductExamActivity(){
		return (ConductExamActivity)baseActivity;
	}
	
	public WebView getQuestionContent(){
		return questionContent;
	}
	
	public WebView loadQuestionContent(){
		if(questionContent == null){
			questionContent = (WebView)baseActivity.findViewById(R.id.questionContent);
		}
		return questionContent;
	}
	
	public QuestionService(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}
	
	public BaseDialogDecoration2 getBaseDialogDecoration2(){
		return baseDialogDecoration2;
	}
	
	
	/**
	 * A null type name returns the previously cached service, which is null if no lookup has
	 * succeeded yet.
	 */
	public QuestionTypeService getQuestionTypeService(String currTypeNames){
		if(currTypeNames != null){
			questionTypeService = getConductExamActivity().getQuestionTypeService(currTypeNames);
		}
		return questionTypeService;
	}
	
	public QuestionTypeService getQuestionTypeService(){
		if(baseActivity.getIntentString("currTypeName") != null){
			questionTypeService = getConductExamActivity().getQuestionTypeService(baseActivity.getIntentString("currTypeName"));
		}
		return getQuestionTypeService(baseActivity.getIntentString("currTypeName")); 
	}
	
	
	/**
	 * Must run before addUserAnswer, because baseDao is first assigned here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		baseActivity.setContentView(R.layout.conduct_exam);
		baseDao = ControlsUtils.getSdBaseDao(baseActivity);
		resolveTextView = (TextView)baseActivity.findViewById(R.id.resolveTextView);
		resolveTextView2 = (TextView)baseActivity.findViewById(R.id.resolveTextView2);
	}
	
	/**
	 * 上一道题
	 */
	public void upQuestion(){
		// The direction stored in laskmethod is what getCurrQuestionIndexAndProcess reads to move
		// the index.
		baseActivity.setIntentString("laskmethod", "upQuestion");
		getConductExamActivity().startConductExamThreadService("getLocalQuestionAndSubmitLastAnswer");
	}
	
	/**
	 * 下一道题
	 */
	public void nextQuestion(){
		baseActivity.setIntentString("laskmethod", "nextQuestion");
		getConductExamActivity().startConductExamThreadService("getLocalQuestionAndSubmitLastAnswer");
	}
	
	/**
	 * 确定
	 */
	public void determine(){
		// If no handler exists for the current type, the type name is shown followed by "error".
		QuestionTypeService questionTypeService = getQuestionTypeService();
		if(questionTypeService == null){
			baseActivity.showMess(baseActivity.getIntentString("currTypeName") + "error");
		}else{
			questionTypeService.pressDetermine();
		}
	}
	
	/**
	 * 提交当前答案和上传做题记录
	 * 注意:提交答案和当前题无关
	 */
	public void submitLastQuestionInfo(){
		// Exceptions from either step are only printed, so exit goes on closing the activity even
		// if saving fails.
		try {
			//保存当前题目答案信息
			saveCurrAnswer();
			//添加答题记录到本地数据库
			addUserAnswer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析
	 */
	public void resolve(){
		// The analysis text falls back to the notAnalysisContentStr resource only when
		// currAnalysisContent is exactly an empty string; the three tabs indent its first line.
		String resolveViewText = baseActivity.getString(R.string.notAnalysisContentStr);
		getQuestionTypeService().getResolveLinearLayout().setVisibility(View.VISIBLE);
		if(!"".equals(baseActivity.getIntentString("currAnalysisContent"))){
			resolveViewText = baseActivity.getIntentString("currAnalysisContent");
		}
		resolveTextView2.setText(Html.fromHtml("\t\t\t"+resolveViewText));
		resolveTextView.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Returns false when external storage is not mounted or an exception occurs;
	 * getLocalQuestionAndSubmitLastAnswer then rolls back its counter and shows the progress bar.
	 */
	public boolean loadlocationQuestionInfo(){
		boolean flag = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				Handler handler = baseActivity.getHandler();
				handler.obtainMessage();
				//添加答题记录到本地数据库
				addUserAnswer();
				//查询数据库
				flag = getDBQuestionInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * The intent strings are filled before "showQuestion" is sent, so the handler reads the new
	 * question's values. The method returns true whenever no exception is thrown.
	 */
	public boolean getDBQuestionInfo()throws Exception{
		Handler handler = baseActivity.getHandler();
		final Message msg = handler.obtainMessage();
		
		if(sourceBaseDao == null){
			sourceBaseDao = ControlsUtils.getSourceBaseDao(baseActivity);
		}
		List question = getQuestionInfoDetail();
		setListByIntent(question);
		msg.getData().putString("runMethod", "showQuestion");
		handler.sendMessage(msg);
		return true;
	}
	
	/**
	 * 查询试题信息
	 * @param sqLiteDatabase
	 * @param questionId
	 * @param paperId
	 * @return 试题信息列表
	 */
	public List getQuestionInfo(SQLiteDatabase sqLiteDatabase,String questionId,String paperId){
		 Map map = QuestionInfoDao.getQuestionInfo(sqLiteDatabase, questionId);
		 return bindingQuestionInfo(sqLiteDatabase,map,questionId);
	 }
	
	/**
	 * 表达式绑定查询试题题型信息
	 * @param sqLiteDatabase
	 * @param map 试题信息
	 * @param questionId
	 * @return 试题信息列表,map为空时返回null
	 */
	public List bindingQuestionInfo(SQLiteDatabase sqLiteDatabase,Map map,String questionId){
		 // The subclass's type service is chosen from the TypeName column and builds the
		 // positional list that setListByIntent reads.
		 List list = null;
		 if(map == null){
			 list = null;
		 }else{
				baseActivity.setIntentString("currOptioncontent1", (String)map.get("Content"));
			 //查询题类型信息
			 list = getQuestionTypeService((String)map.get("TypeName")).bindingQuestionInfo(sqLiteDatabase,map, questionId);
		 }
		 return list;
	 }
	
	/**
	 * Runs inside sourceBaseDao.execute. The chosen id is stored as nextQuestionId so
	 * getQuestionRequestURl can reuse it instead of computing another.
	 */
	public List getQuestionInfoDetail()throws Exception{
		return (List)sourceBaseDao.execute(new BaseDao.CustomExecuteInterface(){

			@Override
			public Object execute(SQLiteDatabase sqLiteDatabase) {
				String questionId = getNextQuestionid();
				baseActivity.setIntentString("nextQuestionId", questionId);
				return getQuestionInfo(sqLiteDatabase, questionId, baseActivity.getIntentString("paperId"));
			}});
	}
	
	
	/**
	 * 获取当前题的索引
	 * @return
	 */
	public int getCurrQuestionIndexAndProcess(){
		// The index wraps around. For example, with 5 questions, going up from 0 gives 4 and going
		// next from 4 gives 0. With no stored direction the index is returned unchanged and the
		// intent is left alone. Otherwise laskmethod is removed, so a second call does not move
		// the index again.
		int currQuestionIndex = baseActivity.getIntentInt("currQuestionIndex");
		if("upQuestion".equals(baseActivity.getIntentString("laskmethod"))){
			currQuestionIndex--;
			if(currQuestionIndex < 0){
				currQuestionIndex = getQuestionListCount() - 1;
			}
			baseActivity.setIntentInt("animation", R.anim.question_up_anim);
		}else if("nextQuestion".equals(baseActivity.getIntentString("laskmethod"))){
			currQuestionIndex++;
			if(currQuestionIndex >= getQuestionListCount()){
				currQuestionIndex = 0;
			}
			baseActivity.setIntentInt("animation", R.anim.question_next_anim);
		}else{
			return currQuestionIndex;
		}
		baseActivity.removeIntentData("laskmethod");
		baseActivity.setIntentInt("currQuestionIndex", currQuestionIndex);
		return currQuestionIndex;
	}
	
	/**
	 * 是否保存和获取上一次考试相关试题
	 * @return
	 */
	public boolean isSaveOrSelectLastQuestion(){
		// A paperId of null, "" or "0" means there is no earlier paper to save to or resume.
		String paperId = baseActivity.getIntentString("paperId");
		if(paperId == null || "".equals(paperId) || "0".equals(paperId)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 当前题ID
	 * @return
	 */
	public String getQuestionId(){
		// Indexes the activity's question id list with currQuestionIndex; an index outside the
		// list throws.
		return getConductExamActivity().getQuestionIds().get(baseActivity.getIntentInt("currQuestionIndex")).toString();
	}
	
	/**
	 * 绑定视图选中后的事件
	 */
	public void setViewAddSelectedChangeBackgroundEvent(){
		// One listener instance is shared by all four option layouts.
		BackgroundCutoverSelected backgroundCutoverSelected = BackgroundCutoverSelected.getBackgroundCutoverSelected(R.drawable.tengseback, R.drawable.heiseback);
		baseActivity.findViewById(R.id.questionLayoutItem1).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem2).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem3).setOnTouchListener(backgroundCutoverSelected);
		baseActivity.findViewById(R.id.questionLayoutItem4).setOnTouchListener(backgroundCutoverSelected);
	}
	
	/**
	 * Reads a positional list: 0 type id, 1 type name, 2 content, 3 right answer, 4 currCombold, 5
	 * analysis, and 6 and 7 the first two options. Indexes 8 and 9 are read only when the list has
	 * at least ten entries. Concatenating with "" turns a null entry into the text "null".
	 */
	public void setListByIntent(List question){
		baseActivity.setIntentString("currTypeId", question.get(0) + "");
		baseActivity.setIntentString("currQuestionId", getQuestionId());
		baseActivity.setIntentString("currQuestionContent", question.get(2) + "");
		baseActivity.setIntentString("currTypeName", question.get(1) + "");
		baseActivity.setIntentString("currQuestionContent", question.get(2) + "");
		baseActivity.setIntentString("currRinghtAnswer", question.get(3) + "");
		baseActivity.setIntentString("currSocre", getCurrQuestionSocre());
		baseActivity.setIntentString("currCombold", question.get(4) + "");
		baseActivity.setIntentString("currAnalysisContent", question.get(5) + "");
		baseActivity.setIntentString("currOptioncontent1", question.get(6) + "");
		baseActivity.setIntentString("currOptioncontent2", question.get(7) + "");
		System.out.println(question);
		if(question.size() >= 10){
			baseActivity.setIntentString("currOptioncontent3", question.get(8) + "");
			baseActivity.setIntentString("currOptioncontent4", question.get(9) + "");
		}
	}
	
	//添加用户答案记录
	public void addUserAnswer()throws Exception{
		
		// An answer is recorded only when it is non-blank and the user pressed determine. The flag
		// is then reset to DETERMINEBOUNCE in both branches, so a later call does not record the
		// same answer again unless determine is pressed anew.
		final String userAnswer = baseActivity.getIntentString("userAnswer");
		if(userAnswer != null && !"".equals(userAnswer.trim()) && baseActivity.getIntentInt("isPressDetermine") == ConductExamActivity.PRESSDETERMINE){
			System.out.println("添加用户答案");
			baseDao.execute(new BaseDao.CustomExecuteInterface(){
				public Object execute(SQLiteDatabase sqLiteDatabase) {
					addUserAnswer(sqLiteDatabase, userAnswer);
					return null;
				}});
		}else{
			System.out.println("是不是点击了确定:" + (baseActivity.getIntentInt("isPressDetermine") == ConductExamActivity.PRESSDETERMINE));
		}
		baseActivity.setIntentInt("isPressDetermine", ConductExamActivity.DETERMINEBOUNCE);
	}
	
	public abstract void addUserAnswer(SQLiteDatabase sqLiteDatabase,String userAnswer);
	
	public void saveCurrAnswer(){
		QuestionTypeService questionTypeService = getQuestionTypeService();
		// errordo is 0 only when the status is 0; any other status, for example 2, gives 1. The
		// answer is stored UTF-8 encoded, and the score comes from the type service using both
		// values.
		String userAnswer = questionTypeService.getUserAnswer();
		int currUserDoQuestionStatus = questionTypeService.getCurrUserDoQuestionStatus();
		int errordo = 1;
		if(currUserDoQuestionStatus == 0){
			errordo = 0;
		}
		baseActivity.setIntentString("userAnswer", StringUtils.utf_8Encode(userAnswer));
		baseActivity.setIntentString("errordo", errordo + "");
		baseActivity.setIntentString("userscore", questionTypeService.getUserScore(currUserDoQuestionStatus,errordo));
		questionIsError(errordo);
	}
	
	//当前试题是否错题
	public void questionIsError(int errordo){
		
	}
	
	/**
	 * @return  返回当前试题得分
	 */
	public String getCurrQuestionSocre(){
		return "0";
	}
	
	/**
	 * 获取试题请求地址
	 * @return
	 */
	public String getQuestionRequestURl(){
		// If a non-blank answer exists and the flag is not DETERMINEBOUNCE, the URL also carries
		// the previous question and paper ids so the answer is submitted with the request.
		// Otherwise only the next question is requested. A cached nextQuestionId is reused,
		// otherwise it is computed. In the first branch it stays null when the id list is empty.
		String questionRequestURL = null;
		String userAnswer = baseActivity.getIntentString("userAnswer");
		
		if(userAnswer != null && !"".equals(userAnswer.trim()) && baseActivity.getIntentInt("isPressDetermine") != ConductExamActivity.DETERMINEBOUNCE){
			String preQuestionId = baseActivity.getIntentString("currQuestionId");
			String prePaperId = baseActivity.getIntentString("paperId");
			String nextQuestionId = null;
			if(getQuestionListCount() > 0){
				if((baseActivity.getIntentString("nextQuestionId") == null)){
					nextQuestionId = getNextQuestionid();
				}else{
					nextQuestionId = baseActivity.getIntentString("nextQuestionId");
				}
			}
			 questionRequestURL = getOneQuestionAndAddlastURL(nextQuestionId,preQuestionId,prePaperId);
		//没有做任何题或有做过题但全部已存储到数据库中
		}else{
			String nextQuestionId = null;
			if((baseActivity.getIntentString("nextQuestionId") == null)){
				nextQuestionId = getNextQuestionid();
			}else{
				nextQuestionId = baseActivity.getIntentString("nextQuestionId");
			}
			questionRequestURL = getOneQuestion(nextQuestionId);
		}
		return questionRequestURL;
	}
	
	public abstract String getOneQuestionAndAddlastURL(String nextQuestionId,String preQuestionId,String prePaperId);

	/**
	 * 服务端获取一道试题
	 * @return
	 */
	public abstract String getOneQuestion(String nextQuestionId);
	

	/**
	 * 获取下道题(用户未做题时获取第一题)
	 * @return
	 */
	public abstract String getNextQuestionid();
	
	/**
	 * Exactly one message is sent: "showQuestion" after the fields are stored, or "executionError"
	 * with the exception in obj.
	 */
	public void getOneQuestion()throws Exception{
		Handler handler = getConductExamActivity().getHandler();
		Message msg = handler.obtainMessage();
		try {
			//发送请求
			List question =(List) SaxXMLReader.getObject(StringUtils.executionRequest(getDomainName() + getQuestionRequestURl())); 
			setListByIntent(question);
			msg.getData().putString("runMethod", "showQuestion");
		}catch(Exception e){
			msg.getData().putString("runMethod", "executionError");
			msg.obj = e;
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
	//从本地加载
	public void getLocalQuestionAndSubmitLastAnswer(){
		// The previous answer is saved only after at least one question has been shown. The
		// practice count is raised before loading and lowered again if loading returns false, so
		// it counts only successful loads.
		Handler handler = getConductExamActivity().getHandler();
		Message msg = handler.obtainMessage();
		boolean flag;
		try {
			//保存上一题答案
			if(baseActivity.getIntentInt("currPracticeCount") > 0){
				saveCurrAnswer();
			}
			baseActivity.setIntentInt("currPracticeCount", baseActivity.getIntentInt("currPracticeCount") + 1);
			flag = loadlocationQuestionInfo();
			if(!flag){
				baseActivity.setIntentInt("currPracticeCount", baseActivity.getIntentInt("currPracticeCount") - 1);
				msg.getData().putString("runMethod", "showProgressBar");
				handler.sendMessage(msg);
				handler.obtainMessage();
			}
		} catch (Exception e) {
			msg.getData().putString("runMethod", "executionError");
			msg.obj = e;
			e.printStackTrace();
			handler.sendMessage(msg);
		}
		
	}
	
	//从服务端加载
	public void getServerQuestionAndSubmitLastAnswer(){
		// Reports "executionError" only for exceptions that escape getOneQuestion, which already
		// handles failures of the request itself.
		Handler handler = getConductExamActivity().getHandler();
		Message msg = handler.obtainMessage();
		try {
			//发送请求,并提交上一页内容
			getOneQuestion();
		}catch(Exception e){ 
			msg.getData().putString("runMethod", "executionError");
			msg.obj = e;
			e.printStackTrace();
			handler.sendMessage(msg);
		}
	}
	
	
	public int getQuestionListCount(){
		return getConductExamActivity().getQuestionIds().size();
	}
	
	public String getDomainName(){
		return getConductExamActivity().getString(R.string.domainName);
	}
	
	/**
	 * 获取随机答题ID
	 * @return
	 */
	public abstract int getAnswerId(SQLiteDatabase sqLiteDatabase);
	
	public void initQuestioTypeService(QuestionTypeService questionTypeService){
		
	}
	
	public void updateExamDateTime(){
		
	}

	/**
	 * 交卷
	 */
	public void jiaojuan(){
		
	}
	
	public void loadAllQuestion(){
		if(baseDialogDecoration2 == null){
			baseDialogDecoration2 = new BaseDialogDecoration2(this);
		}
		baseDialogDecoration2.initBaseDialog();
	}
	
	/**
	 * Each resource is released only if it was created.
	 */
	public void onDestroy(){
		if(baseDialogDecoration2 != null){
			baseDialogDecoration2.cancel();
		}
		if(baseDao != null){
			baseDao.onDestroy();
		}
		if(sourceBaseDao != null){
			sourceBaseDao.onDestroy();
		}
	}
	
	/**
	 * The view must carry a tag. Known tags call the matching method; any other tag is invoked by
	 * reflection as a public no-argument method of that name on this object, and failures are only
	 * printed.
	 */
	public void eventProcess(View view){
		String eventProcessValue = view.getTag().toString();
		if("nextQuestion".equals(eventProcessValue)){
			nextQuestion();
		}else if("upQuestion".equals(eventProcessValue)){
			upQuestion();
		}else if("resolve".equals(eventProcessValue)){
			resolve();
		}else if("exit".equals(eventProcessValue)){
			exit();
		}else if("loadAllQuestion".equals(eventProcessValue)){
			loadAllQuestion();
		}else{
			try {
				getClass().getMethod(eventProcessValue).invoke(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves and records the last answer before the activity exits.
	 */
	public void exit(){
		submitLastQuestionInfo();
		baseActivity.exit();
	}
}
