/*
 * Serves as the home screen for visitors who are not logged in, and first decides whether to hand
 * off at once. When the "isFirstIn" preference is not true it starts Main and finishes; otherwise
 * it checks for updates, starts the member service and, if a user id is saved, starts the
 * logged-in home activity. It then parses the home grid items from an XML asset and stores the
 * list in its intent data under "homeContentData", the key HomeActivity reads before parsing the
 * asset itself. A receiver registered in onCreate and unregistered in onDestroy finishes it when
 * HomeActivity.myExit broadcasts the exit action.
 */
package com.norrotra.sxlxwx.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;

import com.norrotra.sxlxwx.Main;
import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.HomeContentAdapter;
import com.norrotra.sxlxwx.service.VersionService;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.ArrayList;

/**
 * 程序用户未登录时进入的首页
 */
public class FreeHomeActivity extends BaseActivity {
	/**
	 * Finishes this screen when the exit broadcast arrives, so a double back press in HomeActivity
	 * also closes the visitor home left under it.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		System.out.println("-------------FreeHomeActivity onCreate---------------");
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action string sent in HomeActivity.myExit exactly, or this screen would
		// stay open after the user leaves.
		intentFilter.addAction("com.sxlxwx.norrotra.FreeHomeActivity.Exit");
		registerReceiver(broadcastReceiver, intentFilter);
		// Runs before setContentView, so Main or the logged-in home may already be starting while
		// this layout is still being built.
		startBootPage();
		this.setContentView(R.layout.home);
		initializeUserControls();
		// Set after startBootPage, so a saved userId that lastIsLogin put under the same key is
		// replaced here by the resource id.
		setIntentString("userId", getString(R.string.youkeId));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化程序用户未登录时进入的首页控件
	 */
	@SuppressWarnings("unchecked")
	public void initializeUserControls() {
		initNotLoginUserControls();
	}

	/**
	 * 启动程序引导页
	 */
	private void startBootPage() {
		// A missing key reads as false, so a fresh install goes to Main; only a stored true
		// reaches the update check, service start and login restore.
		boolean isFirstIn = getSharedPreferences().getBoolean("isFirstIn", false);
		if (!isFirstIn) {
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			finish();
		} else {
			detectUpdate(VersionService.UNSEEN_RUN_MODE);
			startService(new Intent().setClassName(this, getString(R.string.memberUserService)));
			lastIsLogin(); // 判断上次是否登录过
		}
	}

	/**
	 * 判断上次是否登录过
	 * 
	 * @return
	 */
	public boolean lastIsLogin() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		String youkeId = getString(R.string.youkeId);
		// The resource id is also the default, so a missing "userId" equals it and counts as not
		// logged in.
		String userId = sharedPreferences.getString("userId", youkeId);
		long beginLoginTime = sharedPreferences.getLong("beginLoginTime", 0);
		boolean returnBoolean = false;
		// Example: a stored userId of "123" differs from the resource id, so its saved fields are
		// copied into intent data, with "-1", "", the default picture path and "0" for any that
		// are missing, and the home activity starts.
		if (!userId.equals(youkeId)) {
			setIntentString("userId", userId);
			setIntentString("state", sharedPreferences.getString("state", "-1"));
			setIntentString("realName", sharedPreferences.getString("realName", ""));
			setIntentString("avatar", sharedPreferences.getString("avatar", getString(R.string.defaultPicturePath)));
			setIntentString("accountOver", sharedPreferences.getString("accountOver", "0"));
			setIntentLong("beginLoginTime", beginLoginTime);
			startActivity(R.string.homeActivity);
			openBeforeOperating();
			returnBoolean = true;
		}
		return returnBoolean;
	}

	/**
	 * 初始化用户未登录时进入的首页控件
	 */
	@SuppressWarnings("unchecked")
	public void initNotLoginUserControls() {
		setOnTouchListener(R.id.homeButton, R.drawable.login_06, R.drawable.loding_04);
		ArrayList homeContentData;
		try {
			// 获取首页内容
			homeContentData = (ArrayList) SaxXMLReader.getObject(getAssets().open(getString(R.string.homeContentItemsFileName)));
			this.setIntentSerializable("homeContentData", homeContentData);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read, parse or cast failure is rethrown as a NullPointerException carrying the
			// cause's text, so onCreate fails instead of showing an empty grid.
			throw new NullPointerException(e.toString());
		}
		GridView gridView = (GridView) this.findViewById(R.id.homeContentGridView);
		HomeContentAdapter adapter = new HomeContentAdapter(homeContentData, this);
		gridView.setAdapter(adapter);
		setViewBackground(R.id.meifeitiyanLayout, R.drawable.tengseback);// 免费体验
		setViewBackground(R.id.wodewangxiaoLayout, R.drawable.heiseback);// 我的网校
		setViewBackground(R.id.meifeitiyanLayout, R.drawable.tengseback);
	}

	public void openOnlineClick() {
		startActivity(R.string.catalogListActivity);
		openBeforeOperating();
	}

	/**
	 * 免费体验点击
	 */
	public void freeExperienceClick() {
	}

	/**
	 * 同步点击
	 */
	public void synchronizedRecordingClick() {
		showMess(getString(R.string.notLoginMess));
	}

	/**
	 * 我的网校点击
	 */
	public void myWangXiao() {
		openLogin();
		openBeforeOperating();
	}

	@Override
	public void openLogin() {
		// Unlike the other navigation methods here, this override follows the start with
		// exitBeforeOperating instead of openBeforeOperating.
		startActivity(R.string.userOperatingActivity);
		exitBeforeOperating();
	}

	/**
	 * 更多点击
	 */
	public void gengduoClick() {
		showMesslong(getString(R.string.notUseFunctionError));
	}
}
