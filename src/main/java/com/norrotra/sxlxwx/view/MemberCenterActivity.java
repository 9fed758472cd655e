/*
 * Shows the member center for a signed-in user. onCreate loads the layout and copies the stored
 * account balance into the intent under accountOver, and onResume writes that balance into the
 * balance label. The course, through-course and order handlers each build a signed URL and store
 * it with a runInitMethod name in the intent. All three then start the same loadCourserCatalogList
 * task on one shared thread service. Recharge opens another activity for a result, and its
 * returned balance replaces accountOver so the label refreshes. Guests get only an error dialog
 * and no layout.
 */
package com.norrotra.sxlxwx.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.MemberCenterThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.handle.MemberCenterHandle;

/**
 * 会员中心（个人中心）
 */
public class MemberCenterActivity extends BaseActivity
{
	/** 账户充值回调请求代码 */
	public static final int RECHARGE_REQUESTCODE = 4;

	/** 账户充值回调结果代码 */
	public static final int RECHARGE_RESULTCODE = 4;

	private TextView accountOverText;

	ImageView userAvatar;

	/**
	 * Keeps one MemberCenterThreadService for the activity and only switches the method it runs,
	 * so repeated clicks reuse the same service object.
	 */
	@Override
	public BaseThreadService getBaseThreadService(String runMethod)
	{
		if (runnable == null)
		{
			runnable = new MemberCenterThreadService(runMethod, this);
		} else
		{
			runnable.setRunMethod(runMethod);
		}
		return runnable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isLogin())
		{
			handler = new MemberCenterHandle(this);
			// 加载界面内容的布局
			setContentView(R.layout.member_center);
			// 初始化控件操作
			userAvatar = (ImageView) findViewById(R.id.touxiang);
			initLoginUserControls();
			setTextViewText(R.id.meifeitiyanText, R.string.comeBackStr);
			setViewBackground(R.id.meifeitiyanImg1, R.drawable.upper);
			accountOverText = (TextView) findViewById(R.id.accountOverMoneyId);
			// Seeds accountOver from shared preferences, defaulting to "0", so onResume has a
			// value to show before any recharge happens.
			setIntentString("accountOver", getSharedPreferences().getString("accountOver", "0"));

		} else
		{
			alertError(R.string.notLoginErrorNotUseFunStr);
		}
	}

	@Override
	protected void onResume()
	{
		//设置账户余额
		StringBuffer yuanStr = new StringBuffer(getString(R.string.yuanStr));
		// Fills the placeholder in the yuanStr template with the balance currently kept in the
		// intent.
		StringUtils.indexSetStrValue(yuanStr, getIntentString("accountOver"));
		if (accountOverText != null) // a guest gets no layout, only the error dialog
			accountOverText.setText(yuanStr.toString());
		super.onResume();
	}

	/**
	 * 该方法时点击主目录中会员中心ImageButton的点击事件
	 */
	public void openMemberCenter()
	{

	}

	/**
	 * 该方法是点击账户充值ImageButton的点击事件
	 */
	public void openAccountRecharge()
	{
		AlertDialog alertDialog =
			new AlertDialog.Builder(this).setItems(new String[] {
				getString(R.string.openAccountRechargeItem1), getString(R.string.openAccountRechargeItem2) },
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The extra goes onto this activity's own intent, not a new one. Item 0
						// picks the card layout and any other index picks the Alipay layout.
						Intent intent = getIntent();
						if (which == 0)
						{
							//点击卡类充值
							intent.putExtra("layoutResID", R.layout.card_recharge);
						} else
						{
							//点击支付宝充值
							intent.putExtra("layoutResID", R.layout.alipay_recharge);
						}
						// Request code 4 is the value onActivityResult matches when it accepts the
						// new balance.
						startActivityForResult(R.string.accountRechargeActivity, RECHARGE_REQUESTCODE);
						openBeforeOperating();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 该方法是点击点击我的课程ImageButton的点击事件
	 */
	public void openOrderCourser()
	{
		// 更新进度条
		showProgressDialog(getString(R.string.searchCoursesStr));
		// This URL carries only the signature, while the through-course and order URLs below also
		// take the user id and login state.
		StringBuffer productCourseUrl = new StringBuffer(getString(R.string.productCourseUrl));
		StringUtils.indexSetStrValue(productCourseUrl, StringUtils.getSignature());
		setIntentString("courseUrl", productCourseUrl.toString());
		setIntentString("runInitMethod", "orderCourse");
		// Only courseUrl and runInitMethod differ between the three course and order handlers; the
		// thread method is the same for all of them.
		startCurrTask(getBaseThreadService("loadCourserCatalogList"));
	}

	/**
	 * 直通车课程ImageButton的onclick事件
	 */
	public void openOrderThroughCourses()
	{
		// 更新进度条
		showProgressDialog(getString(R.string.searchCoursesStr));
		String orderThroughCoursesUrl =
			getString(R.string.orderThroughCoursesUrl1, getCurrUserId(), StringUtils.getSignature(), ControlsUtils.getNowIsLogin(this));
		setIntentString("courseUrl", orderThroughCoursesUrl);
		setIntentString("runInitMethod", "showOrderThroughCourses");
		startCurrTask(getBaseThreadService("loadCourserCatalogList"));
	}

	/**
	 * 点击我的订单ImageButton的点击事件
	 */
	public void openMyOrders()
	{
		// 更新进度条
		showProgressDialog(getString(R.string.searchOrderStr));
		String myOrderUrl = getString(R.string.myOrderUrl1, getCurrUserId(), StringUtils.getSignature(), ControlsUtils.getNowIsLogin(this));
		setIntentString("courseUrl", myOrderUrl);
		setIntentString("runInitMethod", "myOrders");
		startCurrTask(getBaseThreadService("loadCourserCatalogList"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both codes must equal 4, so any other result leaves the balance unchanged. Android calls
		// this before onResume, which then shows the updated accountOver.
		if (requestCode == RECHARGE_REQUESTCODE)
		{
			if (resultCode == RECHARGE_RESULTCODE)
			{
				rechargeResult(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获得账户充值的结果信息
	 * 
	 * @param data
	 */
	public void rechargeResult(Intent data)
	{
		//获得账户余额
		setIntentString("accountOver", data.getStringExtra("accountOver"));
	}

	/***
	 * 点击我的学校ImageButton的点击事件
	 */
	public void myWangXiao()
	{
		// Does nothing for a signed-in user; only a guest is sent to login.
		if (!isLogin())
		{
			openLogin();
		}
	}

	/**
	 * 该方法是体验课程的点击事件
	 */
	public void freeExperienceClick()
	{
		exit();
	}

	/**
	 * 当用户请求设置当前用户头像时，该方法将会回调设置
	 */
	@Override
	public void setCurrAvatar(BitmapDrawable userAvatarBitmap)
	{
		// userAvatar is assigned only when onCreate found a logged-in user.
		userAvatar.setImageDrawable(userAvatarBitmap);
	}
}
