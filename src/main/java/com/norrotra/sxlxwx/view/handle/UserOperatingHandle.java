/*
 * Carries login and registration through to their end on the user-operation screen. A successful
 * login either goes straight to enterHome or first starts the avatar download, whose success and
 * error handlers then also call enterHome. enterHome copies the login details from the intent into
 * SharedPreferences, opens the home screen and exits this one. Registration results dismiss the
 * progress dialog, then show a message or the success page.
 */
package com.norrotra.sxlxwx.view.handle;

import android.content.SharedPreferences;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.UserOperatingActivity;

/**
 *用户action（登录、注册）操作之handler处理
 */
public class UserOperatingHandle extends BaseHandler {

	public UserOperatingHandle(UserOperatingActivity userOperatingActivity){
		super(userOperatingActivity);
	}
	
	
	public void loginSuccessHandle(Message msg){
		loginSuccessAndDownloadPicture();
	}
	
	/**
	 * The download is skipped when the intent's avatar equals the stored currAvatar, or equals the
	 * default picture path. When nothing is stored, currAvatar reads as that default path.
	 * Example: stored currAvatar is X and the intent carries X, so enterHome runs at once; if the
	 * intent carries Y, the download starts.
	 */
	public void loginSuccessAndDownloadPicture(){
		String   avatar=baseActivity.getIntentString("avatar");
		String   defaultPicturePath=baseActivity.getString(R.string.defaultPicturePath);
		String   currAvatar=baseActivity.getSharedPreferences().getString("currAvatar", defaultPicturePath);
		if(currAvatar.equals(avatar)||defaultPicturePath.equals(avatar)){
			enterHome();
		}else{
			// The new avatar is stored before the download starts, and cleared again if the
			// download fails. The download runs on another thread and ends in enterHome either way.
			SharedPreferences.Editor   editor=baseActivity.getSharedPreferences().edit();
			editor.putString("currAvatar", avatar);
			editor.commit();
			// Only the dialog text changes here; enterHome later cancels the dialog if it is
			// showing.
			baseActivity.getProgressDialog().setMessage(baseActivity.getString(R.string.downloadPictureStr));
			((UserOperatingActivity)baseActivity).startThreadRunMthod("downloadPicture");
		}
	}
	    
	public void loginErrorHandle(Message msg){
		if(baseActivity.getProgressDialog()!=null&&baseActivity.getProgressDialog().isShowing()){
			baseActivity.getProgressDialog().cancel();
		}
		baseActivity.showMesslong(baseActivity.getString(R.string.loginErrorExplanation));
	}
	
	public void enterHome(){
		if(baseActivity.getProgressDialog()!=null&&baseActivity.getProgressDialog().isShowing()){
			baseActivity.getProgressDialog().cancel();
		}
		SharedPreferences.Editor   editor=baseActivity.getSharedPreferences().edit();
		editor.putString("userId", baseActivity.getIntentString("userId"));
		editor.putString("state", baseActivity.getIntentString("state"));
		editor.putString("avatar", baseActivity.getIntentString("avatar"));
		editor.putString("realName", baseActivity.getIntentString("realName"));
		editor.putString("accountOver", baseActivity.getIntentString("accountOver"));
		// The current time is passed as the fallback when the intent holds no beginLoginTime.
		editor.putLong("beginLoginTime", baseActivity.getIntentLong("beginLoginTime",System.currentTimeMillis()));
		editor.commit();
		// commit writes the preferences before the home screen is started, so the next screen can
		// read the new user values.
		baseActivity.startActivity(R.string.homeActivity);
		baseActivity.exit();
	}
	
	public void downloadPictureSuccessHandle(Message msg){
		enterHome();
	}
	
	public void downloadPictureErrorHandle(Message msg){
		// Removing currAvatar makes the next login with the same avatar try the download again
		// instead of treating it as current.
		baseActivity.getSharedPreferences().edit().remove("currAvatar").commit();
		enterHome();
	}

	/**
	 * 用户注册名称已存在
	 */
	public void regUserNameExistHandle(Message msg) {
		cancelProgressDialog();
		baseActivity.showMesslong(baseActivity.getString(R.string.regUserNameExistStr)) ;
	}

	/**
	 * 注册异常
	 */
	public void regErrorHandle(Message msg) {
		cancelProgressDialog();
		baseActivity.showMesslong(baseActivity.getString(R.string.regErrorExplanation)) ;
	}

	/**
	 * 注册成功
	 */
	public void regSuccessHandle(Message msg) {
		// The text of msg.obj is passed to the registration success page, so msg.obj must be
		// non-null.
		cancelProgressDialog();
		((UserOperatingActivity)baseActivity).openRegSuccessPage(msg.obj.toString());
	}

}
