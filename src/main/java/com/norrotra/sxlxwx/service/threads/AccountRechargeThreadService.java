/*
 * Runs account recharge work for AccountRechargeActivity and reports each outcome back through the
 * activity's Handler as a Message whose "runMethod" key names the success or error case. Card
 * recharge formats a request URL from intent extras, sends it, parses the XML reply and posts
 * status and message. Alipay recharge passes the amount and subject to an AlipayMoneyOperation and
 * posts its result. Exceptions on either path are caught and posted as error messages rather than
 * thrown to the caller.
 */
package com.norrotra.sxlxwx.service.threads;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.money.MoneyOperation;
import com.norrotra.sxlxwx.money.alipay.AlipayMoneyOperation;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.AccountRechargeActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;

/**
 * 账户充值线程服务层
 */
public class AccountRechargeThreadService extends BaseThreadService {

	public AccountRechargeThreadService(String runMethod, AccountRechargeActivity baseActivity) {
		super(runMethod, baseActivity);
	}
	
	public AccountRechargeActivity getAccountRechargeActivity(){
		// The constructor only accepts an AccountRechargeActivity, so this cast matches the
		// activity that was passed in.
		return (AccountRechargeActivity) baseActivity;
	}
	
	/**
	 * 卡密充值
	 */
	public void doCardRecharge(){
		final Handler handler = getAccountRechargeActivity().getHandler();
		final Intent intent = getAccountRechargeActivity().getIntent();
		// The extras are format arguments to the cardRechargeUrl1 resource, so their order must
		// match its placeholders.
		String cardRechargeUrl = baseActivity.getString(R.string.cardRechargeUrl1, intent.getStringExtra("userId"),
					intent.getStringExtra("inputCard"), intent.getStringExtra("inputPassWord"), StringUtils.getSignature(),
					ControlsUtils.getNowIsLogin(baseActivity));
		try {				
			// The formatted URL is a path appended to the domainName resource.
			HttpEntity entity = StringUtils.executionRequest(baseActivity.getString(R.string.domainName) + cardRechargeUrl);
			processseCardRecharge(entity);//处理充值结果
		} catch (Exception e) {//其他异常		
			Message msg = handler.obtainMessage();
			// The exception object itself is sent to the activity, whereas the Alipay error path
			// sends a display string.
			msg.obj = e;//异常对象
			msg.getData().putString("runMethod", "cardRechargeError");//错误执行方式
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 处理卡密充值结果
	 * @param entity 返回内容
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 */
	public void processseCardRecharge( HttpEntity entity ) throws SAXException, IOException, ParserConfigurationException{
		Handler handler = getAccountRechargeActivity().getHandler();
		Message msg = handler.obtainMessage();
		List<?> lists = (List<?>) SaxXMLReader.getObject(entity);//取得内容
		// The parsed list holds status at index 0 and message at index 1; index 2, the recharged
		// amount, is read only on success. A shorter list throws, and doCardRecharge reports that
		// as cardRechargeError.
		msg.getData().putString("status", lists.get(0) + "");//状态
		msg.getData().putString("message", lists.get(1)+"");//说明
		// The status is compared by its string form, so any parsed value that prints as "1" counts
		// as success.
		if( "1".equals(lists.get(0) + "") ){//表示充值成功
			msg.getData().putString("resultMoney", lists.get(2)+"");//充值金额
			msg.getData().putString("runMethod", "cardRechargeSuccess");//成功执行方式
		}else {
			msg.getData().putString("runMethod", "cardRechargeError");//错误执行方式
		}		
		handler.sendMessage(msg);//发送消息
	}
	
	/**
	 * 进行充值操作
	 */
	public void doAlipayRecharge(){
		try{
			// The notify URL carries the current user id and is URL-encoded before it is handed to
			// the payment call.
			String return_url = URLEncoder.encode(baseActivity.getString(R.string.accountNotifyUrlStr, baseActivity.getCurrUserId()));
			//调用支付宝资源
			MoneyOperation moneyOperation = new AlipayMoneyOperation();
			// The same rechargeMoney extra fills both the subject text and the amount, so the two
			// always agree.
			moneyOperation.saveMoney(baseActivity,return_url,StringUtils.APP_ID,JudgeUtils.getVersion(baseActivity),
					baseActivity.getString(R.string.rechargeSubjectStr, baseActivity.getIntentString("realName"), 
							baseActivity.getIntentString("rechargeMoney")),
							baseActivity.getIntentString("rechargeMoney"),
							"暂无备注",null,null);
			processseAlipayRecharge(moneyOperation);//处理结果
		}catch (Exception e) {
			Message msg = baseActivity.getHandler().obtainMessage();
			msg.getData().putString("runMethod", "alipayrechargeError");//错误执行方式
			msg.obj = baseActivity.getString(R.string.alipayErrorStr);
			e.printStackTrace();//发生错误
			baseActivity.getHandler().sendMessage(msg);//发送消息
		}
	}
	
	 /**
	  * 处理支付宝充值结果
	  * @param moneyOperation 返回结果
	  * @throws Exception 
	  */
	 public void processseAlipayRecharge( MoneyOperation moneyOperation ) throws Exception { 
		 Handler handler = baseActivity.getHandler();
		 Message msg = handler.obtainMessage();
		 // Error is the default, and it is overwritten only when the payment reports success.
		 msg.getData().putString("runMethod", "alipayrechargeError");//错误执行方式
		 if ( moneyOperation.isDefraySuccess() ) {//支付成功
			 msg.getData().putString("runMethod", "alipayrechargeSuccess");//成功执行方式
		 }
		 // The payment's explanation text goes in obj, with alipayErrorStr passed as the fallback
		 // message.
		 msg.obj = moneyOperation.defrayStatusExplanation(baseActivity.getString(R.string.alipayErrorStr));//控制返回信息
		 handler.sendMessage(msg);//发送消息
	  }

}
