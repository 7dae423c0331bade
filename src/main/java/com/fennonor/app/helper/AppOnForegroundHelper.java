/*
 * Asks the ActivityManager for the running processes and looks for the app's own, matched by
 * package name, at foreground importance.
 */
package com.fennonor.app.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class AppOnForegroundHelper {

	/**
	 * True while the app's process is the foreground one, false once it has gone to the
	 * background (home key, another app, screen lock).
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null list gives no answer, which is treated as background.
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			// Only a process named exactly as the package counts, so a separate process of the app
			// with a suffixed name never does.
			if (process.processName.equals(packageName)
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
