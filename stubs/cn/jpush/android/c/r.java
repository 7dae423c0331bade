// Stand-in for the JPush Android client's cn.jpush.android.c.r: i.java's call after a failed load.
package cn.jpush.android.c;

import android.util.Log;

public class r {
	/** Notes a rich message whose content could not be loaded. */
	public static void b() {
		Log.w("JPush", "rich push content not loaded");
	}
}
