/*
 * Lists the exams of a catalog in an expandable list. onCreate installs an OnlineExamHandler and,
 * when isAllowPractice(-1) passes, finds the list and starts loading: title from the intent's
 * "rootCatalogName", a progress dialog, then a background task run with "loadCatalogAllExamInfo".
 * A single OnlineExamThreadService instance is kept and reused, with only its run method changed
 * between tasks.
 */
package com.norrotra.sxlxwx.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.OnlineExamThreadService;
import com.norrotra.sxlxwx.view.handle.OnlineExamHandler;

/**
 * 在线考试Activity
 */
public class OnlineExamActivity extends BaseActivity {
	public static final int ANSWER_EXAM = 5;
	private ExpandableListView examInfoList;
	private OnlineExamThreadService onlineExamThreadService;
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the layout so it exists before any task is started.
		handler=new OnlineExamHandler(this);
		setContentView(R.layout.online_exam);
		if(isAllowPractice(-1)){
			initUserControls();
		}
	}
	public Handler getHandler(){
		return handler;
	}
	
	public ExpandableListView getExpandableListView(){
		return examInfoList;
	}

	/**
	 * Creates the service on first call and otherwise only swaps its run method; either way
	 * startCurrTask starts it, so each call launches a task.
	 */
	public BaseThreadService getBaseThreadService(String runMethod){
		if(onlineExamThreadService==null){
			onlineExamThreadService = new OnlineExamThreadService(runMethod,this);
		}else{
			onlineExamThreadService.setRunMethod(runMethod);
		}
		startCurrTask(onlineExamThreadService);
		return onlineExamThreadService;
	}
	
	/**
	 * 初始化用户控件
	 */
	public void initUserControls(){
		examInfoList=(ExpandableListView) findViewById(R.id.examInfoList);
		loadExamDate();
	}
	
	/**
	 * 加载考试数据
	 */
	public void loadExamDate(){
		if(isAllowPractice(-1)){		
			setTextViewText(R.id.title, this.getIntentString("rootCatalogName"));
			showProgressDialog(getString(R.string.takeExamInfoInStr));
			getBaseThreadService("loadCatalogAllExamInfo");
		}
	}
	/**
	 * 销毁
	 */
	protected void onDestroy() {
		// The handler is released through its own destroy before the base class tears down.
		if(handler!=null){
			((OnlineExamHandler)handler).destroy();
		}
		super.onDestroy();
	}
}
