/*
 * Each start of this service runs MessageThreadService on a new thread to fetch course update
 * messages. The thread's outcome arrives through the main-thread Handler. On success the newest
 * unread message becomes a notification that opens the message centre, and on any outcome the
 * service then stops. Which messages count as read comes from the "readMessageInfoStr" preference.
 */
package com.norrotra.sxlxwx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.MessageThreadService;

import java.io.Serializable;
import java.util.List;

/**
 * 消息服务：后台获取课程更新消息，保存为消息中心读取的文件，有未读消息时发出通知
 */
public class MessageService extends Service {
	/**
	 * Fixed id, so each new notice replaces the previous one instead of adding another.
	 */
	private int notificationId = 1235;

	/**
	 * Receives "courserUpdateMessageSuccess" (msg.obj = {message list, grouped list}) or
	 * "courserUpdateMessageError" from MessageThreadService; either way the service then ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if ("courserUpdateMessageSuccess".equals(msg.getData().getString("runMethod"))) {
				courserUpdateMessageSuccess(msg);
			}
			// stopSelf runs after success and error alike, so each start performs one fetch.
			stopSelf();
		}
	};

	/**
	 * Gives code holding this service the Handler whose messages run on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new MessageThreadService(this, "getCourserUpdateMessage")).start();
		// NOT_STICKY: if the process is killed, the service is not recreated until something
		// starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * 有未读消息时通知用户，点击打开消息中心并显示最新的未读消息
	 */
	@SuppressWarnings("rawtypes")
	private void courserUpdateMessageSuccess(Message msg) {
		// objs[0] is the message list. Each message is a List whose index 0 is the id, 1 the
		// title, 2 the content and 3 the time in milliseconds. objs[1] is passed whole to the
		// message centre.
		Object[] objs = (Object[]) msg.obj;
		List messageInfoList = (List) objs[0];
		String readMessageInfoStr = getSharedPreferences("sxlxwxdata", MODE_PRIVATE).getString("readMessageInfoStr", "");
		List newest = null;
		for (int i = 0; i < messageInfoList.size(); i++) {
			List data = (List) messageInfoList.get(i);
			// A message is read when "/" + id + "/" occurs in the stored string plus a trailing
			// "/". For example, with "/3/7", id 7 finds "/7/" in "/3/7/" and is skipped, while id
			// 8 is unread. Among unread messages the strictly latest time wins, so the first one
			// wins on a tie. An empty string leaves every message unread.
			if ((readMessageInfoStr + "/").indexOf("/" + data.get(0) + "/") == -1
					&& (newest == null || Long.parseLong(data.get(3) + "") > Long.parseLong(newest.get(3) + ""))) {
				newest = data;
			}
		}
		if (newest == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, getString(R.string.messageInfoActivity));
		// A service is not an activity, so starting one from the notification needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("messageInfodetailList", (Serializable) objs[1]);
		intent.putExtra("currMessageInfoId", newest.get(0) + "");
		intent.putExtra("currMessageInfoTitle", newest.get(1) + "");
		intent.putExtra("currMessageInfoContent", newest.get(2) + "");

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.message_info_notice);
		views.setTextViewText(R.id.messageInfoMessStr, newest.get(1) + "");
		// The message time is formatted as month-day 24-hour:minute, e.g. "03-15 14:05".
		views.setTextViewText(R.id.messageInfoDate, DateFormat.format("MM-dd kk:mm", Long.parseLong(newest.get(3) + "")));
		Notification notification = new Notification();
		notification.icon = R.drawable.xiaoxi;
		notification.tickerText = newest.get(1) + "";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// The notice disappears once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// UPDATE_CURRENT replaces the extras of an already pending intent, so a tap opens the
		// latest message rather than an older one.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = views;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
	}
}
