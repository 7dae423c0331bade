// Stand-in for the JPush Android client's cn.jpush.android.a.l: the URL check i.java uses.
package cn.jpush.android.a;

import android.webkit.URLUtil;

class l {
	/** True for an http or https address that can be fetched. */
	static boolean a(String url) {
		return URLUtil.isNetworkUrl(url);
	}
}
