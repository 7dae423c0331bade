/*
 * Returns the versionCode of the package looked up by a fixed name, or 1 when that package is not
 * found. TokenHelper sends the result as the ver parameter.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionHelper {

    public static int getVersionCode(Context context){
        int versionCode = 1;
        try {
            PackageManager packageManager=context.getPackageManager();
            PackageInfo packageInfo=packageManager.getPackageInfo("com.fennonor.cardtoon.activity",0);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
