/*
 * Orders courses and pays for them, reporting each outcome to the activity's handler with a
 * "runMethod" naming it. orderProduct sends CourseActivity's selected ids to the server.
 * processOrderProduct reads the order id and total from the reply, starts an Alipay payment
 * through alipayOrderProduct when the total is positive, and lowers the stored balance on success.
 * myOrdersPayments pays an existing order from the "total_fee" and "orderId" intent strings and
 * clears them afterwards.
 */
package com.norrotra.sxlxwx.service.threads;

import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.money.MoneyOperation;
import com.norrotra.sxlxwx.money.alipay.AlipayMoneyOperation;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.CourseActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.net.URLEncoder;
import java.util.List;

public class CourseThreadService extends BaseThreadService {

	public CourseThreadService(String runMethod, BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}
	
	/**
	 * The cast only holds when baseActivity is a CourseActivity, which orderProduct and
	 * processOrderProduct require.
	 */
	private CourseActivity getCourseActivity(){
		return ((CourseActivity)baseActivity);
	}
	
	public void orderProduct() {	//电子支付 
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		try {
			String orderProductUrlStr=baseActivity.getString(R.string.orderProductUrlStr1, baseActivity.getCurrUserId(),getCourseActivity().getOrderProductIds(),StringUtils.getSignature(),ControlsUtils.getNowIsLogin(baseActivity));
			@SuppressWarnings("rawtypes")
			List data=(List)SaxXMLReader.getObject(StringUtils.executionRequest(baseActivity.getString(R.string.domainName)+orderProductUrlStr));
			processOrderProduct(data);
		} catch (Exception e) {
			msg.obj=e.toString();
			msg.getData().putString("runMethod", "orderProductError");
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void processOrderProduct(List data){
		MoneyOperation moneyOperation=null;
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		// Element 0 is the order id and element 1 the total; a non-numeric total throws here, and
		// orderProduct's catch turns that into orderProductError.
		int total_fee=Integer.parseInt(data.get(1)+"");
		if (total_fee>0) {
			moneyOperation=alipayOrderProduct(total_fee, data.get(0));					
			msg.obj=moneyOperation.defrayStatusExplanation(baseActivity.getString(R.string.orderCourseErrorStr));
		} else {
			msg.obj=baseActivity.getString(R.string.orderProductSuccessStr);
		}
		// The else branch covers both a total of zero or less, where moneyOperation stays null,
		// and a payment that reports success.
		if (moneyOperation!=null&&!moneyOperation.isDefraySuccess()) {	//判断 支付宝充值 是否成功 
			msg.getData().putString("runMethod", "alipayOrderProductError");
		} else {
			// Only a paid order uses the balance: it pays the total first (Alipay paid the rest), never
			// dropping below zero: a balance of 30 and a total of 50 gives 0.
			setUserTheRemainingMoney(getCourseActivity().getOrderTotalMoney());
			msg.getData().putString("runMethod", "orderProductSuccess");
		}
		handler.sendMessage(msg);
	}
	
	public void setUserTheRemainingMoney(int total_fee){
		// "accountOver" must hold an integer string or parseInt throws; with a balance of 100 and
		// a total of 30, the stored balance becomes "70".
		int accountOver=Integer.parseInt(baseActivity.getIntentString("accountOver"));
		accountOver=accountOver-total_fee;
		if (accountOver<0) {
			accountOver=0;
		}
		baseActivity.updateAccountOver(accountOver+"");
	}
	
	public void myOrdersPayments(){	//电子支付 我的订单
		Handler handler=baseActivity.getHandler();
		Message msg=handler.obtainMessage();
		try {
			// A missing or non-numeric "total_fee" lands in the catch as orderProductError; this
			// path leaves the account balance untouched.
			int total_fee=Integer.parseInt(baseActivity.getIntentString("total_fee"));
			String orderId=baseActivity.getIntentString("orderId");
			MoneyOperation moneyOperation=alipayOrderProduct(total_fee, orderId);					
			msg.obj=moneyOperation.defrayStatusExplanation(baseActivity.getString(R.string.orderCourseErrorStr));
			if (moneyOperation!=null&&!moneyOperation.isDefraySuccess()) {	//判断 支付宝充值 是否成功 
				msg.getData().putString("runMethod", "alipayOrderProductError");
			} else {
				msg.getData().putString("runMethod", "orderProductSuccess");
			}
		} catch (Exception e) {
			msg.obj=e;
			msg.getData().putString("runMethod", "orderProductError");
			e.printStackTrace();
		} finally{
			baseActivity.removeIntentData("total_fee");
			baseActivity.removeIntentData("orderId");
		}
		handler.sendMessage(msg);
	}
	
	public MoneyOperation alipayOrderProduct(double total_fee, Object orderId) {
		MoneyOperation moneyOperation=new AlipayMoneyOperation();
		// The notify URL is built from orderId and URL-encoded before being passed as return_url;
		// an int total is widened to double here.
		String return_url = URLEncoder.encode(baseActivity.getString(R.string.orderProductNotifyUrlStr, orderId));
		moneyOperation.saveMoney(baseActivity, return_url, StringUtils.APP_ID,JudgeUtils.getVersion(baseActivity), baseActivity.getString(R.string.orderProductSubjectStr,baseActivity.getIntentString("realName")), total_fee, "暂无备注", null, null);
		return moneyOperation;
	}
}
