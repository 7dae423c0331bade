// Stand-in for the JPush Android client's cn.jpush.android.c.a: the detail of a failed fetch.
package cn.jpush.android.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a {
	/** The active network's type (or "none") and the address that could not be fetched. */
	public static String b(Context context, String url) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return (info == null ? "none" : info.getTypeName()) + " " + url;
	}
}
