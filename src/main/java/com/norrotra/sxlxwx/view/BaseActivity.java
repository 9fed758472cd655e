/*
 * Base class for the app's screens: it keeps per-screen state such as userId, avatar,
 * operatingType and the resource save path as extras on its own Intent, and it navigates by
 * re-sending that same Intent to a class name read from a string resource, so every extra travels
 * to the next screen. Subclasses fill the handler and runnable fields and override the empty
 * hooks; onCreate runs setScreenDirection and then onPageLoadaEndAjaxExecution. Background work
 * goes through startCurrTask and stopCurrTask, which share currThread and the progress dialog. The
 * avatar flow runs cutOutPhoto, then onActivityResult (request 1 goes to crop, request 3 goes to
 * upload), then uploadAvatar.
 */
package com.norrotra.sxlxwx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.handle.BaseHandler;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础功能类
 */
public class BaseActivity extends Activity implements DialogInterface.OnCancelListener{
	
	public final static int REQUEST_MEMBERCENTER_CODE = 1000;
	public final static int AVATAR_UPDATE_RESULT_CODE = 1;

	/**
	 * The one thread started by startCurrTask and interrupted by stopCurrTask; a new startCurrTask
	 * replaces the reference, so only the latest thread can be stopped here.
	 */
	private Thread currThread;
	/**
	 * 进度对话框
	 */
	protected ProgressDialog progressDialog;
	/**
	 * 异步执行的处理类
	 */
	protected BaseHandler handler;
	/**
	 * 用于异步加载数据所需将要执行的类
	 */
	protected BaseThreadService runnable;
	
	/**
	 * 获取进度条对象
	 * @return 进度条对象
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * 设置需要运行的方法名称并返回执行类
	 * @param runMethod 方法名称
	 * @return 已做好的执行类
	 */
	public BaseThreadService getBaseThreadService(String runMethod) {
		// Returns null when the subclass has not assigned runnable; otherwise the same shared
		// instance is returned with its method name overwritten.
		if (runnable != null) {
			runnable.setRunMethod(runMethod);
		}
		return runnable;
	}

	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 设置屏幕方向，由子类覆盖
	 */
	public void setScreenDirection() {
	}
	
	/**
	 * 初始化当前登录用户的显示控件
	 */
	public void initLoginUserControls() {
		// The greeting is the nihao string followed by the realName extra that the previous screen
		// carried over in the Intent.
		setTextViewText(R.id.homeTitle, getString(R.string.nihao)
				+ getIntent().getStringExtra("realName"));
		setViewBackground(R.id.homeButton, R.drawable.esc_04);
		setOnTouchListener(R.id.homeButton, R.drawable.esc_04,
				R.drawable.esc_06);
		setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
		loadAvatar();
	}
	
	/**
	 * 页面加载结束后执行的方法
	 */
	protected void onPageLoadaEndAjaxExecution() {

	}
	
	/**
	 * 显示短时间提示消息
	 * @param mess
	 */
	public void showMess(String mess) {
		Toast toast = Toast.makeText(this, mess, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 显示长时间提示消息
	 * @param mess
	 */
	public void showMesslong(String mess) {
		Toast toast = Toast.makeText(this, mess, Toast.LENGTH_LONG);
		toast.show();
	}

	public void setTextViewText(int id, int resourceId) {
		setTextViewText(id, getString(resourceId));
	}

	protected ProgressDialog getProgressDialog(String message) {
		return JudgeUtils.getRoundProgressDialog(message, this,this);
	}
	
	/**
	 * Both hooks run inside a subclass's super.onCreate call, so they run before anything the
	 * subclass does after that call.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenDirection();
		onPageLoadaEndAjaxExecution();
	}

	protected void onDestroy() {
		// Stopped before the fields are cleared, because stopCurrTask still needs progressDialog
		// to cancel a dialog that is showing.
		stopCurrTask();
		super.onDestroy();
		currThread = null;
		progressDialog = null;
		handler = null;
		runnable = null;
	}

	public AlertDialog.Builder getBuilder(int reid) {
		return JudgeUtils.getBuilder(reid, this);
	}

	public AlertDialog.Builder getBuilder(String mssage) {
		return JudgeUtils.getBuilder(mssage, this);
	}

	/**
	 * 主要是用于关闭当前页面，转到另一个页面时，如果需要切换时需要有动画时调用
	 */
	public void exitBeforeOperating() {
		// Must be called right after finish() or startActivity(): the screen being returned to
		// slides in from the left while this one slides out to the right.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * 主要是用于打开新页面时，如果需要切换时需要有动画时调用
	 */
	public void openBeforeOperating() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTextViewText(int reid, String value) {
		View view = findViewById(reid);
		// Ids that are missing or that are not a TextView are ignored silently.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(value);
		}
	}

	public void setViewBackground(int viewId, int backId) {
		if (findViewById(viewId) != null) {
			findViewById(viewId).setBackgroundResource(backId);
		}
	}

	/**
	 * 从intent里面根据字符串获取
	 * 
	 * @param name
	 * @return
	 */
	public String getIntentString(String name) {
		return getIntent().getStringExtra(name);
	}

	public int getIntentInt(String name) {
		// Returns -1 when the extra is absent.
		return getIntent().getIntExtra(name, -1);
	}

	public int getIntentInt(String name, int defaultValue) {
		return getIntent().getIntExtra(name, defaultValue);
	}

	public long getIntentLong(String name) {
		return getIntentLong(name, -1);
	}

	public long getIntentLong(String name, long defaultValue) {
		return getIntent().getLongExtra(name, defaultValue);
	}

	public void setIntentLong(String name, long value) {
		getIntent().putExtra(name, value);
	}

	public Serializable getIntentSerializable(String name) {
		return getIntent().getSerializableExtra(name);
	}
	public void setIntentString(String name, String value) {
		getIntent().putExtra(name, value);
	}

	public void setIntentInt(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void setIntentFloat(String name, float value) {
		getIntent().putExtra(name, value);
	}

	public float getIntentFloat(String name, float defaultValue) {
		return getIntent().getFloatExtra(name, defaultValue);
	}

	public float getIntentFloat(String name) {
		return getIntentFloat(name, 0);
	}
	public void setIntentSerializable(String name, Serializable serializable) {
		getIntent().putExtra(name, serializable);
	}

	public void removeIntentData(String name) {
		getIntent().removeExtra(name);
	}

	/**
	 * 显示对象(入场动画)
	 * 
	 * @param reid
	 */
	public void addInAnimation(int reid) {
		addInAnimation(this.findViewById(reid));
	}
	/**
	 * 显示对象(入场动画)
	 * 
	 * @param view
	 */
	public void addInAnimation(View view) {
		// Made visible before the animation starts, otherwise a hidden view would animate unseen.
		view.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		view.startAnimation(animation);
	}

	/**
	 * 隐藏当前对象(退场动画)
	 * 
	 * @param goneView
	 */
	public void addOutAnimation(final View goneView) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Hidden only at the end, so the view stays visible while it slides out.
			public void onAnimationEnd(Animation animation) {
				goneView.setVisibility(View.GONE);
			}
		});
		goneView.startAnimation(animation);
	}
 
	/**
	 * 隐藏当前对象(退场动画)
	 * 
	 * @param goneReid
	 */
	public void addOutAnimation(int goneReid) {
		addOutAnimation(this.findViewById(goneReid));
	}
	
	public SharedPreferences getSharedPreferences() {
		// One preferences file for the whole app, holding settings such as isOpenWF and
		// currResourcesSavePath.
		return getSharedPreferences("sxlxwxdata", MODE_PRIVATE);
	}
	
	public SharedPreferences getCurrUserSharedPreferences() {
		// Per-user file named after getCurrUserId(); every guest resolves to the same youkeId, so
		// all guests share one file.
		return getSharedPreferences("sxlxwxdata"+"_"+getCurrUserId(), MODE_PRIVATE);
	}
	
	public void setOnTouchListener(final int viewId,
			final int selectedBackgroundReId, final int defaultReId) {
		if (findViewById(viewId) != null) {
			// Takes the selected drawable first and the default drawable second; nothing is set
			// when the view is absent.
			setOnTouchListener(viewId, BackgroundCutoverSelected
					.getBackgroundCutoverSelected(selectedBackgroundReId,
							defaultReId));
		}
	}

	public void setOnTouchListener(final int viewId, View.OnTouchListener onTouchListener) {
		if (findViewById(viewId) != null) {
			findViewById(viewId)
			.setOnTouchListener(onTouchListener);
		}
	}
	
	/**
	 * 如果当前页面需要一个切换背景图片效果，在这个方法上添加
	 */
	public void setViewAddSelectedChangeBackgroundEvent() {

	}
	
	/**
	 * 根据按钮的点击的事件调用Tag的定义
	 */
	public void reflexRunClick(View view) {
		// The tag must name a public no-argument method of the concrete class; getMethod also
		// finds inherited ones. A tag of "openHome", for example, calls openHome(). A missing
		// method, or an exception thrown inside the method, is printed and swallowed.
		Object tag = view.getTag();
		if(tag != null) {
			try {
				Method method = this.getClass().getMethod(
						tag.toString(), new Class[]{});
				method.invoke(this, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 打开操作键盘
	 */
	public void openKeyboardInput() {
		// Waits 1000 ms before running, and runs on the Timer thread, which then ends. toggleSoftInput
		// shows the keyboard when it is hidden and hides it when it is shown.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	public void comeBack() {
		exit();
	}

	public void exit() {
		// finish comes first; the transition set afterwards applies to this closing.
		finish();
		exitBeforeOperating();
	}
	
	// Not getUserId(): ContextWrapper already has a hidden int getUserId().
	public String getCurrUserId() {
		// Logged-in users get their userId extra, and everyone else gets the shared guest id
		// string.
		return isLogin() ? 
			getIntentString("userId") : getString(R.string.youkeId);
	}
	
	public void setUserId(String userId) {
		setIntentString("userId", userId);
	}

	public boolean isLogin() {
		// Logged in means a userId extra is present and it is not the guest id.
		return 
		getIntentString("userId") !=  null && !getString(R.string.youkeId).equals(getIntentString("userId"));
	}
	 
	/**
	 * 是否允许操作
	 * 
	 * @return
	 */
	public boolean isAllowPractice() {
		return isAllowPractice(1);
	}
	/**
	 * 是否允许操作
	 * 
	 * @param exit
	 *            -1 表示点击提示框按钮后关闭当前页面
	 * @return
	 */
	public boolean isAllowPractice(int exit) {
		return isAllowPractice(exit, R.string.notWIFIErrorStr,"isOpenWF");
	}
	/**
	 * 是否允许下载
	 * 
	 * @param exit
	 *            -1 表示点击提示框按钮后关闭当前页面
	 * @return
	 */
	public boolean isAllowDownload(int exit) {
		return isAllowPractice(exit, R.string.notWIFIErrorDownloadStr,"isOpenWFDownload");
	}

	/**
	 * 是否允许操作
	 * 
	 * @param exit
	 *            -1 表示点击提示框按钮后关闭当前页面
	 * @return
	 */
	public boolean isAllowPractice(int exit,int errorMessReid,String keyName) {
		// -1 opens the network settings and refuses; type 1 is always allowed. Any other type is
		// allowed unless the preference keyName is true. For example, isAllowDownload(-1) with
		// type 0 and isOpenWFDownload true shows notWIFIErrorDownloadStr and returns false.
		switch (JudgeUtils.getAPNType(this)) {
		case -1:
			ControlsUtils.openNetworkConnect(this);
			return false;
		case 1:
			return true;
		default:
			SharedPreferences sharedPreferences = getSharedPreferences();
			if(sharedPreferences.getBoolean(keyName, false)) {//设置了非WIFI下中止时提示，默认允许流量
				showNotWIFIError(exit,errorMessReid);
				return false;
			}
		}
		return true;
	}

	/**
	 * 在用户不在wifi状态下提示用户进入设置或切换网络，也可以直接退出当前页面
	 */
	private void showNotWIFIError(final int exit,int alerReId) {
		// Each button cancels the dialog and opens a screen; only when exit is -1 does this page
		// also close.
		AlertDialog.Builder builder = getBuilder(alerReId);
		builder.setNegativeButton(R.string.enterMoreSet,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						openMoreDetailActivity();
						if (exit == -1)
							exit();
					}
				});
		builder.setNeutralButton(R.string.updateCurrNetType, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						JudgeUtils.openNetworkConnectActivity(BaseActivity.this);
						if (exit == -1)
							exit();
					}
				});
		builder.show();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent");
	}

	/**
	 * 根据资源中的类名打开Activity页面
	 */
	public void startActivity(int activityReid) {
		// Reuses this screen's own Intent, so all its extras go along, and the flag and class
		// changes stay on getIntent() as well. setFlags replaces any earlier flags; CLEAR_TOP
		// closes the screens above the target if it is already in the task.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClassName(BaseActivity.this,
				getString(activityReid));
		startActivity(intent);
	}
    /**
     * 根据资源中的类名打开Activity页面并等待返回结果
     */
    public void startActivityForResult(int activityReid,int requestCode) {
    	Intent intent = getIntent();
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.setClassName(BaseActivity.this,
    			getString(activityReid));
    	startActivityForResult(intent,requestCode);
    }

	/**
	 * 打开实战操作
	 */
	public void openOnlineClick1() {
		// The catalog screen receives, through the carried Intent, the resource id of the activity
		// it should lead to.
		setIntentInt("operatingType", R.string.onlinePracticeActivity);
		startActivity(R.string.catalogListActivity);
		openBeforeOperating();
	}

	/**
	 * 打开在线听课
	 */
	public void openOnlinelisten() {
		setIntentInt("operatingType", R.string.courseActivity);
		startActivity(R.string.catalogListActivity);
		openBeforeOperating();
	}
	
	/**
	 * 打开在线考试
	 */
	public void openOnlineExam() {
		setIntentInt("operatingType", R.string.onlineExamActivity);
		startActivity(R.string.catalogListActivity);
		openBeforeOperating();
	}

	/**
	 * 打开更多详细
	 */
	public void openMoreDetailActivity() {
		startActivity(R.string.moreDetailActivity);
		openBeforeOperating();
	}

	/**
	 * 打开登录页面
	 */
	public void openLogin() {
		// This screen finishes after starting the login screen, so Back does not return to it.
		startActivity(R.string.userOperatingActivity);
		finish();
		exitBeforeOperating();
	}

	/**
	 * 注销登录并直接退出当前页面
	 */
	public void signInClick() {
		// Only the preferences are cleared; commit() writes them synchronously before the login
		// screen opens, and the Intent extras are left as they are.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove("userId");
		editor.remove("avatar");
		editor.remove("realName");
		editor.remove("state");
		editor.commit();
		openLogin();
	}

	/**
	 * 返回主页
	 */
	public void openHome() {
		startActivity(R.string.homeActivity);
		finish();
		exitBeforeOperating();
	}

	/**
	 * 打开消息通知
	 */
	public void tongzhiClick() {
		startActivity(R.string.messageInfoActivity);
	}

	public void alertError() {
		alertError(R.string.appUnableStart);
	}

	public void alertError(int reId) {
		alertError(getString(reId));
	}

	/**
	 * 显示错误提示，确认后关闭当前页面
	 */
	public void alertError(String mssage) {
		try {
			AlertDialog.Builder builder = getBuilder(mssage);
			builder.setNeutralButton(R.string.closeCurrActivityStr,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							exit();
						}
					});
			// Back and outside touches cannot dismiss it, so the only way out is the button that
			// closes the page.
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查软件版本
	 * 
	 * @param runMode
	 */
	public void detectUpdate(int runMode) {
		// The service receives this screen's Intent with all its extras; runMode then stays in
		// this Intent for later screens.
		Intent intent = getIntent();
		intent.setClassName(BaseActivity.this,
				getString(R.string.versionService));
		intent.putExtra("runMode", runMode);
		startService(intent);
	}

	/**
	 * 获取编辑框里面值
	 * 
	 * @param editReId
	 * @return
	 */
	public String getEditViewText(int editReId) {
		EditText editView = (EditText) findViewById(editReId);
		// A missing view yields "", never null.
		return editView == null ? "" : editView.getText().toString();
	}
	/**
	 * 修改头像信息
	 */
	public void cutOutPhoto() {
		// Guests get no dialog. Item 0 takes a photo into the DCIM snap file (request 1); the
		// other item picks an image and crops it straight into the DCIM avatar file (request 3).
		if(isLogin()) {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setItems(new String[] { getString(R.string.cutOutPhotoItem1),
				getString(R.string.cutOutPhotoItem2) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(item == 0) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
											getString(R.string.cutOutPhotoSnapName)
											)));
							startActivityForResult(intent, 1);
						}else {
							// 打开相册裁剪
							Intent intent = new Intent(Intent.ACTION_PICK); 
							intent.setDataAndType(
									MediaStore.Images.Media.INTERNAL_CONTENT_URI,
									"image/JPEG");
							// 设置裁剪
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
											getString(R.string.currAvatarPath)
											)));
							intent.putExtra("crop", "true");
							// 裁剪框比例
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							// 输出图片大小
							intent.putExtra("outputX", getString(R.string.outputX));
							intent.putExtra("outputY", getString(R.string.outputY));
							startActivityForResult(intent, 3);
						}
					}
				}).create();
		dialog.show();
	}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes other than 1 and 3 are ignored when the result is OK; results that are not OK go
		// to super.
		if (resultCode == Activity.RESULT_OK) {
			// 用户照相后裁剪保存并修改服务器上头像信息
			if (requestCode == 1) {
				File cutOutPhotoSnapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						getString(R.string.cutOutPhotoSnapName)
						);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(cutOutPhotoSnapFile), "image/JPEG");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								getString(R.string.currAvatarPath)
								)));
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", getString(R.string.outputX));// 输出图片大小
				intent.putExtra("outputY", getString(R.string.outputY));
				startActivityForResult(intent, 3);
			} 
			// 是否在头像上传动作
			else if(requestCode == 3){
				// Any value other than defaultPicturePath lets loadAvatar show the file later.
				setIntentString("avatar", "updates");
				uploadAvatar();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 异步发送指令到服务器上，开始异步执行头像上传
	 */
	public void uploadAvatar() {
		// The upload thread is not stored in currThread, so stopCurrTask does not interrupt it,
		// although it can still cancel the dialog.
		showProgressDialog(getString(R.string.uploadAvatarupdates));
		setIntentString("runMethod", "uploadAvatarThread");
		new Thread(getBaseThreadService("uploadAvatarThread")).start();
	}
	
	/**
	 * 加载当前的默认图片
	 */
	public void loadAvatar() {
		if(!getString(R.string.defaultPicturePath).equals(getIntentString("avatar"))) {
		// Reads from the app's private files directory (getFileStreamPath), which is a different
		// place from the DCIM file the crop writes.
		File currAvatarFile = getFileStreamPath(getString(R.string.currAvatarPath));
		if(currAvatarFile.exists()) {
			try {
				//图片解码
				BitmapFactory.Options opt = new BitmapFactory.Options();
			    // The first decode reads only the image size into opt, without allocating pixels,
			    // so that the sample size can be chosen against a 150×150 target before the real
			    // decode.
			    opt.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(currAvatarFile.getPath(), opt);
			    opt.inJustDecodeBounds = false;	
			    // RGB_565 uses 2 bytes per pixel instead of 4.
			    opt.inPreferredConfig = Bitmap.Config.RGB_565;
			    opt.inInputShareable = true;
			    opt.inPurgeable = true;	
			    int inSampleSize = StringUtils.calculateInSampleSize(opt, 150, 150);
			    // Negative values are clamped to 0; BitmapFactory treats anything below 1 as 1,
			    // meaning no downscaling.
			    inSampleSize = inSampleSize < 0?0:inSampleSize;
			    opt.inSampleSize = inSampleSize;	
			    Bitmap bitmap = BitmapFactory.decodeFile(currAvatarFile.getPath(), opt);
			    if(bitmap != null) {
			    	BitmapDrawable userAvatarBitmap = new BitmapDrawable(ControlsUtils.toRoundCorner(bitmap, 20));
			    	setCurrAvatar(userAvatarBitmap);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  }
	}

	/**
	 * 显示当前头像，由子类覆盖
	 */
	public void setCurrAvatar(BitmapDrawable userAvatarBitmap) {
	}
	
	public String getDatabaseName() {
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			File databaseFile = new File(Environment.getExternalStorageDirectory(), 
					getString(R.string.databasePathDirectoryStr)+getString(R.string.databaseFileStr));
			if(databaseFile.exists()) {
			}
		}
		return null;
	}

	public String getRootCatalogId() {
		return getIntentString("rootCatalogId");
	}

	public int getOperatingType() {
		return getIntentInt("operatingType");
	}

	public ExpandableListView getExpandableListView() {
		return null;
	}

	public void setViewTag(int id,Object tag) {
		findViewById(id).setTag(tag);
	}

	public void updateAccountOver(String accountOver) {
		// The Intent is always updated, but the preferences are written only when the value
		// changes. For example, with a stored "0" (or none), an input of "0" causes no write.
		setIntentString("accountOver", accountOver);
		SharedPreferences sharedPreferences = getSharedPreferences();
		if(!sharedPreferences.getString("accountOver", "0").equals(accountOver)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("accountOver", getIntentString("accountOver"));
			editor.commit();
		}
	}

	/**
	 * 获取当前数据库持久层对象
	 * @return
	 */
	public BaseDao getBaseDao() {
		return null;
	}

	public void onCancel(DialogInterface dialog) {
		System.out.println("onCancel"+Thread.currentThread().getName());
		stopCurrTask();
	}
	
    /**
     * 开启当前的任务
     * @param runnable
     */
	public void startCurrTask(Runnable runnable) {
		// A daemon thread does not keep the process's VM alive; any previous thread keeps running
		// untracked.
		currThread = new Thread(runnable);
		currThread.setDaemon(true);
		currThread.start();
	}

	/**
	 * 停止当前的任务
	 */
	public void stopCurrTask() {
		try{
			if(currThread != null && currThread.isAlive()) {
				// interrupt only sets the thread's flag, so the task has to check it or be blocked
				// in an interruptible call to stop.
				currThread.interrupt();
				currThread = null;
			}
			if(getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().cancel();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示进度对话框
	 * @param progressContent
	 */
	public void showProgressDialog(String progressContent) {
		// The dialog is created once and reused; later calls only change its message.
		if (progressDialog == null) {
			progressDialog = getProgressDialog(progressContent);
		} else {
			progressDialog.setMessage(progressContent);
		}
		progressDialog.show();
	}
	
	/**
	 * 获取用户在设置里面设置的资源保存路径(主要用于文件资源查看)
	 * @return
	 */
	public String getCurrResourcesSavePath() {
		// Resolved once and cached in the Intent: the Intent extra first, then the preference,
		// then the external storage root.
		String currResourcesSavePath = this.getIntentString("currResourcesSavePath");
		if(TextUtils.isEmpty(currResourcesSavePath)){
			currResourcesSavePath = this.getSharedPreferences().getString("currResourcesSavePath", 
					Environment.getExternalStorageDirectory().getPath());
			this.setIntentString("currResourcesSavePath", currResourcesSavePath);
		}
		return currResourcesSavePath;
	}
}
