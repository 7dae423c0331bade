/*
 * Single static helper that logs at error level and then clears the stored last sync update time
 * through SharePreferenceHelper.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.SharePreferenceHelper;

public class DbUpgradeHelper {

	/**
	 * Clears the stored last sync update time.
	 */
	public static void resetSyncUpdateTime(Context context) {
		Log.e("DB", "resetSyncUpdateTime~~~~~~~~~~~~~~~~~~~~~~");
		SharePreferenceHelper.clearLastUpdateTime(context);
	}

}
