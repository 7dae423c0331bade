/*
 * Hides the soft keyboard attached to the activity's focused view. It does nothing when the
 * activity, the input method service, the focused view or its window token is missing. With
 * HIDE_NOT_ALWAYS, a keyboard opened with SHOW_FORCED stays visible.
 */
package com.fennonor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class inputMethodHelper {

    public void inputMethod(Activity aActivity) {
        if (aActivity != null) {
            InputMethodManager imm = (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && aActivity.getCurrentFocus() != null && aActivity.getCurrentFocus().getApplicationWindowToken() != null) {
                imm.hideSoftInputFromWindow(aActivity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
