/*
 * Static helpers that classify the active network, read the app's version name and build dialogs,
 * toasts and progress dialogs without showing them, so callers configure and show them.
 */
package com.norrotra.sxlxwx.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 网络、版本判断及常用对话框
 */
public class JudgeUtils {

	/**
	 * 获取当前网络类型
	 * @return -1 没有网络，1 WIFI，2 手机网络（及其他）
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		// A network that exists but is not connected, such as one still connecting, also gives -1.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return -1;
		}
		// Every connected type other than WiFi, mobile or otherwise, gives 2.
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True for both WiFi and mobile networks.
		return getAPNType(context) != -1;
	}

	/**
	 * 获取以reid为内容的对话框Builder
	 */
	public static AlertDialog.Builder getBuilder(int reid, Context context) {
		return new AlertDialog.Builder(context).setMessage(reid);
	}

	/**
	 * 获取以message为内容的对话框Builder
	 */
	public static AlertDialog.Builder getBuilder(String message, Context context) {
		return new AlertDialog.Builder(context).setMessage(message);
	}

	/**
	 * 获取当前程序的版本名
	 */
	public static String getVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest sets none. Empty string is returned then, as
			// it is when the package lookup fails.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取短时间显示的提示（未显示）
	 */
	public static Toast getToast(int reid, Context context) {
		return Toast.makeText(context, reid, Toast.LENGTH_SHORT);
	}

	/**
	 * 打开系统的网络设置页面
	 */
	public static void openNetworkConnectActivity(Context context) {
		// Starts the system wireless settings as a new screen on top of the caller.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 获取圆形进度对话框（未显示）
	 */
	public static ProgressDialog getRoundProgressDialog(String message, Context context, DialogInterface.OnCancelListener onCancelListener) {
		return getProgressDialog(message, context, onCancelListener, ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * 获取长条进度对话框（未显示）
	 */
	public static ProgressDialog getElongatedProgressDialog(String message, Context context, DialogInterface.OnCancelListener onCancelListener) {
		return getProgressDialog(message, context, onCancelListener, ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Both public progress builders end here and differ only in style. The listener runs when the
	 * user cancels the dialog, for example with Back, since a new ProgressDialog is cancelable.
	 */
	private static ProgressDialog getProgressDialog(String message, Context context, DialogInterface.OnCancelListener onCancelListener, int style) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(style);
		progressDialog.setMessage(message);
		progressDialog.setOnCancelListener(onCancelListener);
		return progressDialog;
	}
}
