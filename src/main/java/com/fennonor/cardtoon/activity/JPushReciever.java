/*
 * Receives JPush broadcasts and acts on each by its action. A registration sends a local
 * broadcast. A custom message becomes a system notification and may also send a local broadcast
 * chosen by its content type. An opened notification starts MainActivity, and every other action
 * is only logged. The notification and local broadcast managers are created on first use and then
 * cached in fields. aContext holds the context of the latest onReceive, and sendNotification
 * builds its intents from it.
 */
package com.fennonor.cardtoon.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.helper.ScreenManager;

public class JPushReciever extends BroadcastReceiver {
	private static final String TAG = "JPushReciever";
	NotificationManager mNotifMan;
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set at the start of every onReceive, so during sendNotification it is the same context as
	 * ctx.
	 */
	private Context aContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		aContext=context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			// The registration id itself is not forwarded; the local broadcast only signals that
			// registration happened.
			getPushRegId(context);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			sendNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// 打开自定义的Activity
			Intent i = new Intent(context, MainActivity.class);
			// The receiver's context is not an activity, so NEW_TASK is needed to start an
			// activity from it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Sends a local broadcast with only an action and no extras.
	 */
	private void getPushRegId(Context ctx) {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		Log.e(TAG, "~~~~~~~~~~~~~注册设备ID");
		Intent data = new Intent();
		data.setAction("com.fennonor.cardtoon.notice.ACTION_PUSHMESSAGE_REG");
		mLocalBroadcastManager.sendBroadcast(new Intent(data));
	}

	private void sendNotification(Context ctx, Bundle bundle) {
		if (bundle != null) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String cmd = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			Log.e(TAG,"Get MSG:"+message+",CMD"+cmd);
			// Cached on this receiver instance and reused by later calls through it.
			if (mNotifMan == null)
				mNotifMan = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (mLocalBroadcastManager == null)
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = message;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			// AUTO_CANCEL removes the notification once it is tapped; DEFAULT_ALL turns on the
			// default sound, vibration and lights.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			PendingIntent pi;			
			Log.e("Reviever", "get a message");

			// Both branches open SplashActivity. They differ in their base intent and in their
			// PendingIntent flags: FLAG_UPDATE_CURRENT replaces the extras of a matching pending
			// intent that already exists, while 0 keeps the existing one.
			if (ScreenManager.getScreenManager().hasActivity()) {
				// Built on ctx's class, but setClass below redirects it to SplashActivity.
				Intent intent = new Intent(ctx, ctx.getClass());
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(aContext, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			} else {
				PackageManager pm = ctx.getPackageManager();
				// Starts from the package's launch intent, then its target class is overridden.
				Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
				intent.setAction(Intent.ACTION_MAIN);
				intent.setClass(aContext, SplashActivity.class);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				pi = PendingIntent.getActivity(ctx, 0, intent, 0);

			}
			// The title comes from a string resource, and the text is the pushed message.
			notification.setLatestEventInfo(ctx, aContext.getResources().getString(R.string.kakatool_notice), message, pi);
			// 解析CMD
			if (cmd != null && cmd.length() > 0) {
				String command="";
				String otherParam="";
				// The content type has the form "command|param". split with limit -1 keeps
				// trailing empty parts, so "c1|" gives command "c1" and param "". Only the first
				// two parts are read, so "c1|42|x" gives param "42". Without "|", the param stays
				// "".
				if(cmd.contains("|")){
					String[] cmds=cmd.split("\\|", -1);
					command=cmds[0];
					otherParam=cmds[1];
					Log.e(TAG, "c:"+command+",param:"+otherParam);
				}else{
					command=cmd;
				}
				// 按命令发送对应的本地广播
				if (command.equalsIgnoreCase("c1")) {
					Log.e(TAG, "command" + command);
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C1");
					data.putExtra("cardid", otherParam);
					// Sends a copy of data, which carries the same action and extras.
					mLocalBroadcastManager.sendBroadcast(new Intent(data));
				} else if (command.equalsIgnoreCase("c2")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C2");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c3")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C3");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c4")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C4");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c5")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C5");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c6")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C6");
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c7")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C7");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c8")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C8");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c9")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C9");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c10")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C10");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c11")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C11");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c12")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C12");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c13")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C13");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);					
				} else if (command.equalsIgnoreCase("c14")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C14");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);					
				} else if (command.equalsIgnoreCase("c15")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C15");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c16")) {
					Intent data = new Intent();
					data.setAction("com.fennonor.cardtoon.notice.ACTION_C16");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				}
			}
			// The tag is the message text and the id is always 1, so a later message with
			// identical text replaces the earlier notification, while messages with different text
			// show separately.
			mNotifMan.notify(message, 1, notification);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id is stored as an int, so it is read with getInt; every other key is
		// read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
