// Stand-in for the JPush Android client's ServiceInterface (message status reports).
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public class ServiceInterface {
	private static final String TAG = "ServiceInterface";

	/** Reports a message's status code; with no push service here it goes to the log. */
	public static void a(String msgId, int code, Context context) {
		Log.i(TAG, msgId + " " + code);
	}

	public static void a(String msgId, int code, String detail, Context context) {
		Log.i(TAG, msgId + " " + code + " " + detail);
	}
}
