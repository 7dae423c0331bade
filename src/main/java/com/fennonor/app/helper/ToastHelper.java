/*
 * Shows msg as a toast centered on screen, long or short per isLong; isLong is unboxed, so it must
 * not be null.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    public static void showMsg(Context context, String msg ,Boolean isLong) {
        Toast shareToast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        shareToast.setGravity(Gravity.CENTER, 0, 0);
        shareToast.show();
    }
}
