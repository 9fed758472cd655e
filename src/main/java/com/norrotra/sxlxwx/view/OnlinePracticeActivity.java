/*
 * Practice screen with two lists, a chapter catalog and a strengthening-practice list, switched by
 * bottom tabs. Practice counts per paper id are loaded once from the SD-card database into
 * practiceStatistics and read by getPracticeCount; onActivityResult updates a count when the
 * question screen returns and recolors the row held by the adapter. Background work runs on a
 * single OnlinePracticeThreadService selected by run-method name in startCurrThread. An options
 * dialog offers entering practice or uploading answers, and its clicks reach reflexRunClick
 * through onClick.
 */
package com.norrotra.sxlxwx.view;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.ChapterCatalogListAdapter;
import com.norrotra.sxlxwx.adapter.StrengtheningPracticeAdapter;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.service.threads.OnlinePracticeThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration1;
import com.norrotra.sxlxwx.view.handle.OnlinePracticeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线练习
 */
public class OnlinePracticeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * onActivityResult acts only when this request code arrives together with
	 * PRACTICE_QUESTION_RESULT_CODE.
	 */
	public static final int PRACTICE_QUESTION_REQUSET_CODE=100;
	public static final int PRACTICE_QUESTION_RESULT_CODE=200;
	/**
	 * Operating types carried in the "currOperatingType" extra and compared directly in
	 * onActivityResult.
	 */
	public static final int CATALOGPRACTICE=1;//章节练习
	public static final int STRENGTHENINGPRACTICE=2;//强化练习
	public static final int WRONGTITLEPRACTICE=4;//错题巩固练习
	private ExpandableListView expandableListView;
	private BaseDao baseDao;
	private BaseDialogDecoration1 baseDialogDecoration1;
	private ChapterCatalogListAdapter chapterCatalogListAdapter;
	private StrengtheningPracticeAdapter strengtheningPracticeAdapter;
	/**
	 * @return the expandableListView
	 */
	public ExpandableListView getExpandableListView() {
		return expandableListView;
	}
	/**
	 * @return the chapterCatalogListAdapter
	 */
	public ChapterCatalogListAdapter getChapterCatalogListAdapter() {
		return chapterCatalogListAdapter;
	}
	/**
	 * @param chapterCatalogListAdapter the chapterCatalogListAdapter to set
	 */
	public void setChapterCatalogListAdapter(
			ChapterCatalogListAdapter chapterCatalogListAdapter) {
		this.chapterCatalogListAdapter = chapterCatalogListAdapter;
	}
	/**
	 * @return the strengtheningPracticeAdapter
	 */
	public StrengtheningPracticeAdapter getStrengtheningPracticeAdapter() {
		return strengtheningPracticeAdapter;
	}
	/**
	 * @param strengtheningPracticeAdapter the strengtheningPracticeAdapter to set
	 */
	public void setStrengtheningPracticeAdapter(
			StrengtheningPracticeAdapter strengtheningPracticeAdapter) {
		this.strengtheningPracticeAdapter = strengtheningPracticeAdapter;
	}
	public BaseDao getBaseDao() {
		return baseDao;
	}
	public BaseDialogDecoration1 getBaseDialogDecoration1() {
		return baseDialogDecoration1;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is set first and initCatalogId runs last, after baseDao and
		// practiceStatistics are ready.
		handler=new OnlinePracticeHandler(this);
		setContentView(R.layout.onlinepraction);
		expandableListView=(ExpandableListView) findViewById(R.id.catalogListId);
		setOnTouchListener(R.id.exitBackbutton, R.drawable.back_2_03,R.drawable.backbutton);
		// Must be set before initPracticeStatistics, which runs its query through it.
		baseDao=ControlsUtils.getSdBaseDao(this);
		initPracticeStatistics();
		((OnlinePracticeHandler)handler).initCatalogId();
	}
	
	/**
	 * 重写OnActivityResult,用来修改列表数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==PRACTICE_QUESTION_REQUSET_CODE&&resultCode==PRACTICE_QUESTION_RESULT_CODE){
			// A missing extra counts as WRONGTITLEPRACTICE, which leaves statistics and adapters
			// untouched.
			int currOperatingType=data.getIntExtra("currOperatingType", WRONGTITLEPRACTICE);
			if(currOperatingType==WRONGTITLEPRACTICE){								
			}else{	
				// Overwrites the count for the returned paper id with "frequency", or 1 if that
				// extra is absent.
				practiceStatistics.put(data.getStringExtra("paperId"), data.getIntExtra("frequency", 1));
				switch (currOperatingType) {
				case CATALOGPRACTICE:
					// Returns without calling super.onActivityResult when this list has no adapter
					// yet.
					if(chapterCatalogListAdapter==null){
						return;
					}
					ChapterCatalogListAdapter.FestivalcatalogHolder holder=chapterCatalogListAdapter.getFestivalcatalogHolder();
					// Colors the held row green directly; when no row is held, the adapter is told
					// to redraw every row instead.
					if(holder!=null&&holder.festivalCatalogId!=null){
						holder.festivalCatalogId.setTextColor(Color.parseColor("#15a230"));
					}else{
						chapterCatalogListAdapter.notifyDataSetChanged();	
					}
					break;
				case STRENGTHENINGPRACTICE:
					if(strengtheningPracticeAdapter==null){
						return;
					}
					StrengtheningPracticeAdapter.StrengtheningPracticeHolder strengtheningholder=strengtheningPracticeAdapter.getStrengtheningPracticeHolder();
					if(strengtheningholder!=null&&strengtheningholder.paperNameTextView!=null){
						strengtheningholder.paperNameTextView.setTextColor(Color.parseColor("#15a230"));
					}else{
						strengtheningPracticeAdapter.notifyDataSetChanged();						
					}
					break;
				default:
					break;
				}
								
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Maps paper id to practice count; while null, getPracticeCount returns 0 for every id.
	 */
	private Map<String,Integer> practiceStatistics=null;
	/**
	 * 初始化练习次数统计
	 */
	public void initPracticeStatistics(){
		if(practiceStatistics==null){
			// Loads only once, for CATALOGPRACTICE and the current user; a null result becomes an
			// empty map so later put calls in onActivityResult have a map to write to.
			baseDao.execute(new BaseDao.CustomExecuteInterface() {
				@Override
				public Object execute(SQLiteDatabase sqliteDatabase) {
					practiceStatistics=PaperInfoDao.getPracticeFrequency(sqliteDatabase, CATALOGPRACTICE, getCurrUserId());
						if(practiceStatistics==null){
							practiceStatistics=new HashMap<String, Integer>();
						}
						return null;
				}
			});
		}
	}
	
	/**
	 * 获取试卷做题次数，默认为0<br>
	 * @param paperId
	 * @return
	 */
	public int getPracticeCount(String paperId){
		int count=0;
		// Null, blank or unknown ids and unloaded statistics all yield 0; for example " " trims to
		// length 0 and returns 0.
		if(paperId!=null&&paperId.trim().length()!=0&&practiceStatistics!=null){
			Integer value=practiceStatistics.get(paperId);
			if(value!=null){
				count=value.intValue();
			}
		}
		return count;
	}
	
	/**
	 * Resets both tabs to the inactive background, then marks the given one, so just one tab looks
	 * selected.
	 */
	public void setBottomBackground(int reId){
		findViewById(R.id.showCatalogPracticeRelative).setBackgroundResource(R.drawable.heiseback);
		findViewById(R.id.showStrengtheningPracticeRelative).setBackgroundResource(R.drawable.heiseback);
		findViewById(reId).setBackgroundResource(R.drawable.tengseback);
	}
	
	/**
	 * 显示章节目录分类
	 */
	public void showCatalogPractice(){
		setBottomBackground(R.id.showCatalogPracticeRelative);
		// The swap and its animations run only when the catalog list is not already showing.
		if(findViewById(R.id.catalogListId).getVisibility()!=View.VISIBLE){			
			View goneView=findViewById(R.id.strengtheningPracticeList);
			findViewById(R.id.catalogListId).setVisibility(View.VISIBLE);
			goneView.setVisibility(View.GONE);
			this.addOutAnimation(goneView);
			this.addInAnimation(R.id.catalogListId);
		}
	}
	
	/**
	 * 展示强化练习列表
	 */
	public void showStrengtheningPractice(){
		// Does nothing if the list is already visible or isAllowPractice(-1) fails. Without an
		// adapter it loads the data in the background behind a progress dialog and leaves the tabs
		// alone; with one it switches the tab and the handler runs the show animation.
		ListView strengtheningPracticeList=(ListView) findViewById(R.id.strengtheningPracticeList);
		if (findViewById(R.id.strengtheningPracticeList).getVisibility() != View.VISIBLE) {
			if(isAllowPractice(-1)){	
				if(strengtheningPracticeList.getAdapter()==null){
					showProgressDialog(getString(R.string.strengtheningPracticeMessageStr));
					startCurrThread("selectStrengtheningPractice");
				}else{
					setBottomBackground(R.id.showStrengtheningPracticeRelative);
					((OnlinePracticeHandler)handler).strengtheningPracticeShowAnimation();
				}
			}
		}
	}
	
	public void startConductExamActivity(){
		this.startActivity(R.string.conductExamActivity);
		this.openBeforeOperating();
	}

	public void startCurrThread(String runMethod){
		// runnable is created on first use and then reused, with only the run method changed
		// before startCurrTask.
		if(runnable==null){
			runnable=new OnlinePracticeThreadService(runMethod,this);
		}else{
			runnable.setRunMethod(runMethod);
		}
		this.startCurrTask(runnable);
	}
	
	/**
	 * 开启练习函数
	 */
	public void openPracticeQuestions(String runMethod){
		if(isAllowPractice(-1)){
			this.showProgressDialog(getString(R.string.catalogGetPaperIdStr));
			startCurrThread(runMethod);
		}
	}
	/**
	 * 开启章节练习
	 */
	public void catalogPracticeOpenExam(){
		// Hides the options dialog before the practice load starts.
		this.cancelClick();
		openPracticeQuestions("selectCatalogIdCorrespondPaperId");
	}
	
	public void strengtheningPracticeOpenExam(){
		this.cancelClick();
		openPracticeQuestions("findPaperIdGetALlQuestion");
	}
	
	/**
	 * 错题巩固开始考试按钮界面
	 * @param view
	 */
	public void wrongTitlePracticeOpenExam(View view){
		// Unlike the two methods above, this one leaves the options dialog as it is.
		openPracticeQuestions("findWrongTitleGetAllQuestion");
	}
	
	/**
	 * 上传练习答案
	 */
	public void uploadPracticeAnswer(){
		String paperId=this.getIntentString("paperId");
		// A null, empty or "0" paper id means there is nothing to upload, so only a message is
		// shown.
		if(paperId==null||"".equals(paperId)||"0".equals(paperId)){
			this.showMess(getString(R.string.notPracticeAnswerStr));
		}else{
			this.cancelClick();
			this.showProgressDialog(getString(R.string.uploadPracticeProgressStr));
			startCurrThread("uploadPracticeAnswer");
		}
	}
	
	/**
	 * 选择试题操作
	 * @param explanationText
	 */
	public void selectOptionsClick(String explanationText){
		// The labels and the upload tag are set only when the dialog is first built; later calls
		// rerun initBaseDialog with the new explanation text.
		if(baseDialogDecoration1==null){
			baseDialogDecoration1=new BaseDialogDecoration1();
			baseDialogDecoration1.initBaseDialog(this, this, explanationText);
			baseDialogDecoration1.getTextViewItem1().setText(R.string.enterPracticeStr);
			baseDialogDecoration1.getTextViewItem2().setText(R.string.uploadPracticeAnswerStr);
			baseDialogDecoration1.getTextViewItem2().setTag("uploadPracticeAnswer");
		}else{
			baseDialogDecoration1.initBaseDialog(this, this, explanationText);
		}
	}

	public void onClick(View v) {
		this.reflexRunClick(v);
	}
	
	public void cancelClick(){
		if(baseDialogDecoration1!=null){
			baseDialogDecoration1.hide();
		}
	}
	/**
	 * The dialog is cancelled before the base class tears down the activity.
	 */
	protected void onDestroy() {
		if(baseDialogDecoration1!=null){
			baseDialogDecoration1.cancel();
		}
		super.onDestroy();
	}
}
