/*
 * Fills the exam screen's expandable list with exam data grouped by catalog, and starts an exam
 * once a paper's question ids arrive. One ExamListAdapter is created on the first successful load
 * and reused on later loads through updateDataList. destroy releases that adapter. invokeEnd is
 * extended so that it also dismisses the progress dialog.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.ExamListAdapter;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class OnlineExamHandler extends BaseHandler {

	/**
	 * Stays null until the first successful catalog load, which is why the paper-loaded handler
	 * and destroy both check it for null.
	 */
	private ExamListAdapter   examListAdapter;

	
	public OnlineExamHandler(BaseActivity baseActivity){
		super(baseActivity);
	}

	public void loadCatalogAllExamInfoError(Message msg) {
		baseActivity.showMesslong(baseActivity.getString(R.string.allExamInfoErrorStr));
	}
	
	@SuppressWarnings("unchecked")
	public void loadCatalogAllExamInfoSuccess(Message msg) {
		if(examListAdapter==null){
			// msg.obj must be the nested list of exam rows. The adapter is set on the list again
			// even on reloads that reuse it.
			examListAdapter=new ExamListAdapter(baseActivity,(List<List<Object>>)msg.obj);
		}else{
			examListAdapter.updateDataList((List<List<Object>>)msg.obj);
		}
		baseActivity.getExpandableListView().setAdapter(examListAdapter); 
		// Every group is expanded after each load, including reloads.
		for (int i = 0; i < examListAdapter.getGroupCount(); i++) { 
			baseActivity.getExpandableListView().expandGroup(i); 
        } 
	}
	
	public void loadPaperAllQuestionError(Message msg) {
		baseActivity.showMess(baseActivity.getString(R.string.connecti_ont_snotsuccessful));
	}
	
	public void loadPaperAllQuestionSuccess(Message msg) {
		if(examListAdapter!=null){
			examListAdapter.show();
		}
		// msg.obj must be Serializable. It is passed to the exam activity under the key
		// questionIds.
		baseActivity.setIntentSerializable("questionIds", (Serializable)msg.obj);
		baseActivity.startActivity(R.string.conductExamActivity);
	}
	

	public void destroy(){
		if(examListAdapter!=null){
			examListAdapter.destroy();
		}
	}
	
	@Override
	public void invokeEnd(Message msg) {
		super.invokeEnd(msg);
		cancelProgressDialog();
	}
}
