/*
 * Collects feedback text and posts it to the server on a background task. submitFeedback checks
 * network, login and length, shows a progress dialog and starts httpRequestSubmitFeedback through
 * startCurrTask. That method posts userId and content to domainName plus feedbackSubmitUrl and
 * sends a message whose arg1 marks success or error; the handler dispatches on arg1 to close the
 * progress dialog and show the matching text.
 */
package com.norrotra.sxlxwx.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OpinionFeedbackActivity extends BaseActivity {
	/** 提交成功  */
	public static final int FEEDBACK_SUBMIT_SUCCESS=1;
	/** 提交失败 */
	public static final int FEEDBACK_SUBMIT_ERROR=2;
	
	private EditText feedbackEditText; //意见反馈内容   默认返回类型是editable
	
	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity and
	 * handleMessage runs there; arg1 values other than the two constants are ignored.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case FEEDBACK_SUBMIT_SUCCESS:
				feedbackSubmitSuccess(msg);
				break;
			case FEEDBACK_SUBMIT_ERROR:
				feedbackSubmitError(msg);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_feedback);
		initControls();
	}
	
	public void initControls(){
		setOnTouchListener(R.id.btnfeedback, R.drawable.btnfeedbuttonback_selected,R.drawable.btnfeedbuttonback);
		setOnTouchListener(R.id.exitButtonId, R.drawable.back_2_03,R.drawable.backbutton);
		feedbackEditText=(EditText) findViewById(R.id.etFeedBack);
	}
	
	/**
	 * @decurtion 提交意见反馈
	 */
	public void submitFeedback(){		
		// Without a network it opens the network connection screen and stops; login is checked
		// only after that.
		if(!JudgeUtils.isNetworkAvailable(this)){
			ControlsUtils.openNetworkConnect(this);
		}else if (!isLogin()) {
			showMesslong(getString(R.string.notLoginErrorNotUseFunStr));
		}else{
			final String feeabackContent =feedbackEditText.getText().toString();
			// The trimmed length must be 1 to 200; for example "  abc  " trims to 3 and passes,
			// though the untrimmed text is what gets sent.
			if(feeabackContent==null||feeabackContent.trim().length()==0||feeabackContent.trim().length()>200){
				showMesslong(getString(R.string.feedbackContent));
			}else{
				showProgressDialog(R.string.feedbackSubmitStr);
				startThreadsubmitFeedback(feeabackContent);				
			}
		}
	}
	
	public void showProgressDialog(int messReid){
		showProgressDialog(getString(messReid));
	}
	
	/**
	 * 开启线程去提交反馈意见
	 */
	public void startThreadsubmitFeedback(final String feeabackContent){
		startCurrTask(new Runnable() {
			public void run() {
				httpRequestSubmitFeedback(feeabackContent);
			}
		});
	}
	
	/**
	 * 执行提交意见反馈请求
	 */
	public void httpRequestSubmitFeedback(String feeabackContent){
		// The message is obtained before the request so both outcomes use it; any exception from
		// building or posting the request marks it as an error.
		Message message=handler.obtainMessage();
		StringBuffer urlStr= new StringBuffer(getString(R.string.domainName));
		urlStr.append(getString(R.string.feedbackSubmitUrl));
		
		try {
			Map<String, String> data=new HashMap<String, String>();
			data.put("userId", this.getCurrUserId());
			data.put("content", feeabackContent);
			StringUtils.executionRequestPost(urlStr.toString(), data);
			message.arg1=FEEDBACK_SUBMIT_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			message.arg1=FEEDBACK_SUBMIT_ERROR;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * 意见反馈提交成功
	 */
	public void feedbackSubmitSuccess(Message message){
		// The progress dialog is cancelled only if it is still showing.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
		showMesslong(getString(R.string.feedbackSubmitSuccessStr));
	}
	
	public void feedbackSubmitError(Message message){
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
		showMesslong(getString(R.string.feedbackSubmitErrorStr));
	}
}
