// Stand-in for the JPush Android client's cn.jpush.android.c.k: a rich message's local directories.
package cn.jpush.android.c;

import android.content.Context;

import java.io.File;

public class k {
	/** The message's directory under the app's files, ending in "/". */
	public static String a(Context context, String msgId) {
		return dir(context.getFilesDir(), msgId);
	}

	/** The message's directory under the app's cache, ending in "/". */
	public static String b(Context context, String msgId) {
		return dir(context.getCacheDir(), msgId);
	}

	private static String dir(File root, String msgId) {
		File dir = new File(new File(root, "rich"), msgId);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
