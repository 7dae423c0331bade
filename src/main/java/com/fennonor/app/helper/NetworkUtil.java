/*
 * Reports the active network's type through ConnectivityManager, with -1 standing for no
 * connection. Callers must compare with -1, since TYPE_MOBILE is 0 and TYPE_WIFI is 1.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * The type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or -1
	 * when there is none.
	 */
	public static int isNetworkEnabled(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return -1;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
