// Stand-in for the JPush Android client's rich-push message (cn.jpush.android.a.h): the members i.java uses.
package cn.jpush.android.a;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

class h {
	/** Message id. */
	String c;
	Content ac;
	/** Where the content is kept: under k.b (true) or k.a (false). */
	boolean g;

	boolean f() {
		return g;
	}

	/** A message's rich content. */
	static class Content {
		/** Address of the content. */
		String j;
		/** The content has to be fetched before the message is shown. */
		boolean i;
		/** Its resources, as addresses relative to the content's directory or whole ones. */
		ArrayList<String> k;
		/** Local address of the fetched content. */
		String n;
	}

	/**
	 * The content of task is ready: the app's receiver is told the message arrived.
	 */
	static void notifyReceived(h owner, h task, Context context) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, task.c.hashCode());
		context.sendBroadcast(intent);
	}
}
