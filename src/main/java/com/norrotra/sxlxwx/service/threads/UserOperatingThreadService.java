/*
 * Carries out three account actions of a UserOperatingActivity: login, registration and avatar
 * download. Each one reads input from the activity, makes one HTTP request against the domain name
 * and posts a Message whose Bundle key runMethod names the handler step to run. Login and
 * registration fill their URL templates by position through StringUtils.indexSetStrValue and parse
 * the XML reply with SaxXMLReader. Login stores its results in the activity's intent, and
 * registration returns its result in msg.obj. The avatar download reads the avatar path that a
 * successful login put into the intent, so it depends on a login having succeeded first.
 */
package com.norrotra.sxlxwx.service.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.UserOperatingActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;

public class UserOperatingThreadService extends BaseThreadService {

	/**
	 * The constructor accepts only a UserOperatingActivity, so this cast holds for any instance
	 * built through it.
	 */
	public UserOperatingActivity getUserOperatingActivity() {
		return (UserOperatingActivity) (baseActivity);
	}
	public UserOperatingThreadService(
			UserOperatingActivity userOperatingActivity, String runMethod) {
		super(runMethod, userOperatingActivity);
	}

	/**
	 * 执行针对登录的操作
	 */
	public void doLogin() {
		Handler handler = getUserOperatingActivity().getHandler();
		String memberUserNameLogin = getUserOperatingActivity().getEditViewText(R.id.memberUserNameLogin);
		String memberUserPasswordLogin = getUserOperatingActivity().getEditViewText(R.id.memberUserPasswordLogin);
		String digitalNumber = StringUtils.getGUID(baseActivity);
		String signature = StringUtils.getSignature();
		// The four values fill the loginUrl template positions in order: user name, password,
		// device GUID and signature.
		String[] paras = new String[] { memberUserNameLogin,
				memberUserPasswordLogin, digitalNumber, signature };
		StringBuffer uriStr = new StringBuffer(getUserOperatingActivity()
				.getString(R.string.loginUrl));
		StringUtils.indexSetStrValue(uriStr, paras);
		// Any failure in the request or in parsing ends as loginErrorHandle, and no exception is
		// attached to the message.
		try {
			HttpEntity entity = StringUtils.executionRequest(getUserOperatingActivity().getString(R.string.domainName) + uriStr.toString());
			processLoginReturnResult(entity);
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			Bundle data = msg.getData();
			data.putString("runMethod", "loginErrorHandle");
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void processLoginReturnResult(HttpEntity entity)
			throws SAXException, IOException, ParserConfigurationException {
		Handler handler = getUserOperatingActivity().getHandler();
		Intent intent = getUserOperatingActivity().getIntent();
		List<Object> retnObjs = (List<Object>) SaxXMLReader.getObject(entity);
		// The first element is the login status, read as an int with 0 passed as the fallback
		// argument; only status 5 counts as success.
		int loginStatus = TypeUtils.findIntbyIndex(retnObjs, 0, 0);
		Message message = handler.obtainMessage();
		if (loginStatus == 5) {
			// On success the reply is read by position: 0 is state, 1 the avatar path, 2 the user
			// id, 3 the real name and 4 the account-over value. Each is stored as a string extra
			// on the activity's own intent.
			intent.putExtra("state", "" + retnObjs.get(0));
			intent.putExtra("avatar", "" + retnObjs.get(1));
			intent.putExtra("userId", "" + retnObjs.get(2));
			intent.putExtra("realName", "" + retnObjs.get(3));
			intent.putExtra("beginLoginTime", StringUtils.getCurrBeforeDawnmilliseconds());
			String accountOverObj = ""+retnObjs.get(4);
			// An account-over value that StringUtils.isNumber rejects is stored as "0"; for
			// example "15" is kept and "none" becomes "0".
			if(StringUtils.isNumber(accountOverObj)){
				intent.putExtra("accountOver", accountOverObj);
			}else{
				intent.putExtra("accountOver", "0");
			}
			Bundle data = message.getData();
			data.putString("runMethod", "loginSuccessHandle");
		} else {
			Bundle data = message.getData();
			data.putString("runMethod", "loginErrorHandle");
		}
		handler.sendMessage(message);
	}

	/**
	 * 下载图片
	 */
	public void downloadPicture() {
		Handler handler = getUserOperatingActivity().getHandler();
		// The message is built before the try, so the success branch and the error branch both
		// post this one message exactly once.
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		try {
			String avatar = getUserOperatingActivity().getIntentString("avatar");
			// The avatar value from the intent is a path that is appended directly to the domain
			// name.
			HttpEntity entity = StringUtils.executionRequest(getUserOperatingActivity().getString(R.string.domainName) + avatar);
			processDSownloadPictureResponse(entity);
			// Success is flagged only after the file is fully written. A failure part-way through
			// sends downloadPictureErrorHandle with the exception in msg.obj.
			data.putString("runMethod", "downloadPictureSuccessHandle");
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = e;
			data.putString("runMethod", "downloadPictureErrorHandle");
		}
		handler.sendMessage(msg);
	}

	/**
	 * 处理下载图片返回结果
	 * 
	 * @param entity
	 * @throws IOException
	 */
	public void processDSownloadPictureResponse(HttpEntity entity)
			throws IOException {
		String currAvatarPath = getUserOperatingActivity().getString(R.string.currAvatarPath);
		File file = getUserOperatingActivity().getFileStreamPath(currAvatarPath);
		// Any earlier avatar file in the app's private files directory is removed before the new
		// one is written.
		if (file.exists()) {
			file.delete();
		}
		OutputStream os = null;
		InputStream is = null;
		try {
			os = getUserOperatingActivity().openFileOutput(currAvatarPath, Context.MODE_PRIVATE);
			is = entity.getContent();
			byte[] buff = new byte[1024];
			int count = 0;
			// The body is copied in 1024-byte chunks until read returns -1. Only count bytes of
			// each chunk are written, so a short last read writes no stale bytes.
			while ((count = is.read(buff, 0, buff.length)) != -1) {
				os.write(buff, 0, count);
			}
			os.flush();
		} catch (FileNotFoundException e) {
			// Each catch only prints the trace and rethrows, so the caller sees the original
			// exception.
			e.printStackTrace();
			throw e;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed in finally whether or not the copy succeeded; either one may
			// still be null if opening failed.
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 注册用户
	 */
	public void doReg() {
		Handler handler = getUserOperatingActivity().getHandler();
		String memberUserNameReg = getUserOperatingActivity().getEditViewText(R.id.memberUserNameReg);
		String memberUserPasswordReg = getUserOperatingActivity().getEditViewText(R.id.memberUserPasswordReg);
		String memberUserMobile = getUserOperatingActivity().getEditViewText(R.id.memberUserMobile);
		String memberUserRealName = getUserOperatingActivity().getEditViewText(R.id.memberUserRealName);
		String signature = StringUtils.getSignature();
		// Registration fills the regUrl positions in order: user name, password, mobile, real name
		// and signature.
		String[] paras = new String[] { memberUserNameReg,
				memberUserPasswordReg, memberUserMobile, memberUserRealName,
				signature };
		StringBuffer uriStr = new StringBuffer(getUserOperatingActivity().getString(R.string.regUrl));
		StringUtils.indexSetStrValue(uriStr, paras);
		// A failure in the request or in parsing posts regErrorHandle without the exception.
		try {
			HttpEntity entity = StringUtils.executionRequest(getUserOperatingActivity().getString(R.string.domainName) + uriStr.toString());
			processdoRegReturnResult(entity);
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			Bundle data = msg.getData();
			data.putString("runMethod", "regErrorHandle");
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * 处理注册用户返回结果
	 * 
	 * @param entity
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 */
	public void processdoRegReturnResult(HttpEntity entity)
			throws SAXException, IOException, ParserConfigurationException {
		Handler handler = getUserOperatingActivity().getHandler();
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		@SuppressWarnings("unchecked")
		List<Object> retnObjs = (List<Object>) SaxXMLReader.getObject(entity);
		// A first reply element of "-1" means the user name is taken. Any other value counts as
		// success and is passed on in msg.obj; for example, a returned "42" reaches
		// regSuccessHandle as the message object.
		if ("-1".equals(retnObjs.get(0).toString())) {
			data.putString("runMethod", "regUserNameExistHandle");
		} else {
			msg.obj = retnObjs.get(0);
			data.putString("runMethod", "regSuccessHandle");
		}
		handler.sendMessage(msg);
	}

}
