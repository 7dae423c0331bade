// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (no share service here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	// Sharing goes through Android's own share intent (OnekeyShare), which needs no setup or teardown.
	public static void initSDK(Context context) {
	}

	/**
	 * Empty here, whereas ShareSDK's stopSDK releases what its initSDK set up.
	 */
	public static void stopSDK(Context context) {
	}
}
