/*
 * Hosts login and registration in one screen, inflating ViewStubs on demand and switching between
 * the login, registration, data-entry and success layouts with in and out animations. Login and
 * registration clicks validate the form fields, show a progress dialog and start a
 * UserOperatingThreadService task named by a method string; the UserOperatingHandle created in
 * onCreate is set as the handler. After registration, openRegSuccessPage shows the success layout
 * and fastLogin puts profile values in the intent and has the handler enter the home screen.
 */
package com.norrotra.sxlxwx.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.UserOperatingThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.handle.UserOperatingHandle;

/**
 * 用户登入和注册
 */
public class UserOperatingActivity extends BaseActivity {

	/** 下载图片出错 */
	public static final int DOWNLOAD_PICTURE_ERROR = 4;

	private ViewStub loginViewStub; // 登入容器

	private View loginLayout; // 登入布局

	private ViewStub regViewStub; // 注册容器

	/**
	 * Inflated together with regViewStub in openRegClick; its inflated root is
	 * regDataFillinLayout.
	 */
	private ViewStub regDataFillinViewStub;

	/**
	 * Inflated only through setRegSuccessPage on the first openRegSuccessPage call, and hidden
	 * again whenever registration is reopened.
	 */
	private ViewStub regSuccessPage;

	private View regLayout; // 注册布局
	
	private View regDataFillinLayout;
	
	private View regSuccessPageLayout;

	public ViewStub getRegSuccessPage() {
		return regSuccessPage;
	}

	public ViewStub getRegDataFillinViewStub() {
		return regDataFillinViewStub;
	}

	/**
	 * 设置regSuccessPage
	 */
	public void setRegSuccessPage() {
		// May run only once: after inflate the stub leaves the view hierarchy and this lookup
		// would find nothing, which is why openRegSuccessPage checks for null first.
		regSuccessPage =  (ViewStub) findViewById(R.id.regSuccessPageId);
		regSuccessPage.inflate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_operating);
		loginViewStub = (ViewStub) findViewById(R.id.loginViewStub);
		// loginLayout exists only after the stub is inflated, so this order is required.
		loginViewStub.inflate();
		loginLayout = findViewById(R.id.loginLayout);
		// handler and runnable are inherited fields; the handle gets this activity to call back
		// into.
		handler = new UserOperatingHandle(this);
		setViewAddSelectedChangeBackgroundEvent();
	}

	@Override
	public void setViewAddSelectedChangeBackgroundEvent() {
		setOnTouchListener(R.id.exitButtonId, R.drawable.cancel_05,
				R.drawable.cancel_06);
		setOnTouchListener(R.id.regImage, R.drawable.button3_03,
				R.drawable.button3);
		setOnTouchListener(R.id.loginImage, R.drawable.button4_05,
				R.drawable.button4);
		setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
	}

	/**
	 * 开启线程,线程将要操作的内容 startThreadRunMthod和runnable方法名
	 */
	public void startThreadRunMthod(String runMethod) {
		// One task object is reused: the first call builds it with the method name, later calls
		// only swap the name before startCurrTask runs it again.
		if (runnable == null) {
			runnable = new UserOperatingThreadService(this, runMethod);
		} else {
			runnable.setRunMethod(runMethod);
		}
		startCurrTask(runnable);
	}

	/**
	 * 注册
	 */
	@SuppressWarnings("deprecation")
	public void doRegClick() {
		// Checks stop at the first failure and show one message: network and field lengths,
		// matching confirmation password, real name through checkNameChese, then the mobile
		// number; only when all pass does "doReg" start.
		if (verificationUserNameAndPassWord(R.id.memberUserNameReg,
				R.id.memberUserPasswordReg)) {
			if (!getEditViewText(R.id.memberUserPasswordReg).equals(
					getEditViewText(R.id.memberUserDeterminePassword))) {
				showMess(getString(R.string.memberUserDeterminePasswordErrorStr));
			} else if (!StringUtils
					.checkNameChese(getEditViewText(R.id.memberUserRealName))) {
				showMess(getString(R.string.memberUserRealNameErrorStr));
			} else if (!StringUtils
					.strVerificationPhoneNumber(getEditViewText(R.id.memberUserMobile))) {
				showMess(getString(R.string.memberUserMobileErrorStr));
			} else {
				showProgressDialog(R.string.regSubmitStr);
				startThreadRunMthod("doReg");
			}
		}
	}

	/**
	 * 登入
	 */
	@SuppressWarnings("deprecation")
	public void dologinClick() {
		if (verificationUserNameAndPassWord(R.id.memberUserNameLogin,
				R.id.memberUserPasswordLogin)) {
			showProgressDialog(R.string.loginSubmitStr);
			startThreadRunMthod("doLogin");
		}
	}

	public boolean verificationUserNameAndPassWord(int userNameReId,
			int passWordRedId) {
		// Returns false after calling openNetworkConnect when offline, or after showing which
		// field fails strVerificationGreaterThan6; the username is checked before the password.
		if (!JudgeUtils.isNetworkAvailable(this)) {
			ControlsUtils.openNetworkConnect(this);
		} else if (!StringUtils
				.strVerificationGreaterThan6(getEditViewText(userNameReId))) {
			showMess(getString(R.string.memberUserLoginNameErrorStr));
		} else if (!StringUtils
				.strVerificationGreaterThan6(getEditViewText(passWordRedId))) {
			showMess(getString(R.string.memberUserLoginPassWrodErrorStr));
		} else
			return true;
		return false;
	}

	/**
	 * 显示进度Dialog
	 */
	@SuppressWarnings("deprecation")
	public void showProgressDialog(int resId) {
		// One dialog is kept and only its message is replaced between login and registration.
		if (progressDialog == null) {
			progressDialog = getProgressDialog(getString(resId));
		} else
			progressDialog.setMessage(getString(resId));
		progressDialog.show();
	}

	/**
	 * 免费体验
	 */
	public void freeExperienceClick() {
		// Moves to the free home screen and closes this one only when regViewStub is null or
		// reports GONE; otherwise the click does nothing.
		if (regViewStub == null || regViewStub.getVisibility() == View.GONE) {
			startActivity(R.string.freeHomeActivity);
			exit();
		}
	}

	/**
	 * 马上注册
	 */
	@SuppressWarnings("deprecation")
	public void openRegClick() {
		setViewBackground(R.id.wodewangxiaoLayout, R.drawable.heiseback);
		setViewBackground(R.id.meifeitiyanLayout, R.drawable.tengseback);
		// Each stub is inflated once; later calls reuse the inflated views and only hide any
		// success page.
		if (regViewStub == null) {
			regViewStub = (ViewStub) findViewById(R.id.regViewStub);
			regViewStub.inflate();
		}
		if (regDataFillinViewStub == null) {
			regDataFillinViewStub = (ViewStub) findViewById(R.id.regDataFillinId);
			regDataFillinViewStub.inflate();
		}
		if (regSuccessPage != null)
			regSuccessPage.setVisibility(View.GONE);
		// Both layouts exist only after their stubs are inflated above, so they are looked up
		// together once.
		if (regLayout == null) {
			regLayout = findViewById(R.id.regLayout);
			regDataFillinLayout = findViewById(R.id.regDataFillinLayout);
		}
		setTextViewText(R.id.title, R.string.regTitleStr);
		loginLayout.setVisibility(View.GONE);
		addOutAnimation(loginLayout);
		addInAnimation(regLayout);
		setOnTouchListener(R.id.lijiezhuceButtonId, R.drawable.button6_03,
				R.drawable.button6);
	}

	/**
	 * 注册成功页面
	 */
	@SuppressWarnings("deprecation")
	public void openRegSuccessPage(String userId) {
		// The first call inflates the success stub and finds its layout; later calls reuse them.
		// regDataFillinLayout is set only in openRegClick, so that must have run first.
		if (regSuccessPage == null) {
			setRegSuccessPage();
			regSuccessPageLayout = findViewById(R.id.regSuccessPageLayout);
		}
		findViewById(R.id.exitButtonId).setVisibility(View.GONE);
		setIntentString("userId", userId);
		regDataFillinLayout.setVisibility(View.GONE);
		addInAnimation(regSuccessPageLayout);
		addOutAnimation(regDataFillinLayout);
		setOnTouchListener(R.id.regSuccessOpenLogin,
				R.drawable.button5_03, R.drawable.button5_07);
	}

	/**
	 * 点击我的网校显示登录界面
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void openLogin() {
		// regLayout is set only in openRegClick, so this expects registration to have been opened
		// earlier.
		setViewBackground(R.id.meifeitiyanLayout, R.drawable.heiseback);
		setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
		setTextViewText(R.id.title, R.string.loginTitleStr);
		addInAnimation(loginLayout);
		regLayout.setVisibility(View.GONE);
		addOutAnimation(regLayout);
	}

	/**
	 * 注册完成快速登入
	 */
	@SuppressWarnings("deprecation")
	public void fastLogin() {
		// On success the real name comes from the registration form and the avatar from a default
		// path resource before the handler enters the home screen.
		if (isLogin()) {
			setIntentString("avatar", getString(R.string.defaultPicturePath));
			setIntentString("realName",
					getEditViewText(R.id.memberUserRealName));
			setIntentString("accountOver", "0"); // 帐号是否过期
			((UserOperatingHandle) handler).enterHome();
		} else {
			showMess(getString(R.string.loginErrorExplanation));
		}
	}

	public void myWangXiao() {
	}
}
