/*
 * Same lifecycle base as BaseActivity, but for FragmentActivity screens. It registers the activity
 * with ScreenManager, runs a loading dialog, forwards analytics and push lifecycle calls, and
 * repeats the pay-password re-check on resume. The re-check uses the ISHOMELOCK and
 * IS_ON_SCREEN_OFF preference marks set by onStop and the screen-off listener. Unlike
 * BaseActivity, every screen here uses the horizontal push animation, back presses are not routed
 * through a hook, and isAppActive belongs to each instance.
 */
package com.fennonor.cardtoon.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ScreenObserver;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity抽象类
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    private static final String BASETAG = "BaseFragmentActivity";
    private Dialog loading;
    /**
     * Per instance, unlike BaseActivity's static flag. Only this activity's own onStop, or the
     * keyguard and screen-off checks in its onResume, arm its re-check.
     */
    public boolean isAppActive=false;
    /**
     * Marks a stop that sent the whole app to the background; it is read and cleared when the main
     * activity is notified.
     */
    public Boolean isBackIntoTheFrontDesk=false;
    private ScreenObserver mScreenObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);

            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Only leaves a mark; onResume consumes it and forces the re-check.
                SharePreferenceHelper.setIntValue(getApplicationContext(), "IS_ON_SCREEN_OFF", 1);
            }
        });
        isBackIntoTheFrontDesk=false;
    }

    public void showLoading(String msg) {
        if (!isFinishing()) {
            // msg only reaches a newly built dialog. An existing dialog keeps its first message
            // until hideLoading drops it.
            if (loading == null) {
                loading = DialogHelper.createLoadingDialog(this, msg);
            }
            // The key listener is attached again on every call, replacing the previous one. A back
            // key-down without repeat calls onBackPressed, and returning false lets the dialog
            // handle the key as well.
            loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    return false;
                }
            });
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }

    }

    public Boolean isShowingLoading() {
        return loading != null ? loading.isShowing() : false;
    }


    abstract void reloadData();

    @Override
    public void finish() {
        ScreenManager.getScreenManager().removeActivity(this);
        super.finish();
        Log.e(BASETAG, "base finish");
        // Must come right after super.finish() to replace the exit animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A locked keyguard at resume counts as leaving the app and arms the re-check.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            isAppActive = true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);

        }
        int isScreenOff = SharePreferenceHelper.getIntValue(this.getApplicationContext(), "IS_ON_SCREEN_OFF");
        if (isScreenOff == 1) {
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "IS_ON_SCREEN_OFF", 0);
            isAppActive = true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);
        }

        // The stored value decides the re-check and is then overwritten with 1. Each departure
        // recorded as 0 therefore causes at most one prompt.
        int isHomeLock = SharePreferenceHelper.getIntValue(this.getApplicationContext(), "ISHOMELOCK");
        SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 1);
        Account account = SharePreferenceHelper.GetAccount(this.getApplicationContext());
        // With no saved account, only the flag is armed and nothing is shown.
        if (account == null) {
            isAppActive = true;
        } else {
            if (isAppActive && isHomeLock == 0) {
                isAppActive = false;
                if ("1".equals(account.getIspaypswopen())) {
                    // When the password screen is already current, it is restarted only if
                    // CURRENT_PAGE_CANCEL_SETTING_PSD is 1, and that value is reset to 0 first.
                    if (!SettingPsdActivity.class.equals(ScreenManager.getScreenManager().currentActivity().getClass())) {
                        Intent loginIntent = new Intent(this, SettingPsdActivity.class);
                        loginIntent.putExtra("isReLogin", true);
                        loginIntent.putExtra("payCode", account.getPaypsw());
                        startActivity(loginIntent);
                    } else {
                        int isOnCancel = SharePreferenceHelper.getIntValue(this.getApplicationContext(), "CURRENT_PAGE_CANCEL_SETTING_PSD");
                        if (isOnCancel == 1) {
                            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "CURRENT_PAGE_CANCEL_SETTING_PSD", 0);
                            Intent loginIntent = new Intent(this, SettingPsdActivity.class);
                            loginIntent.putExtra("isReLogin", true);
                            loginIntent.putExtra("payCode", account.getPaypsw());
                            startActivity(loginIntent);
                        }
                    }

                }
                // Hands over whether this return came from the background, clears that flag, then
                // triggers the main activity's refresh.
                if (CardToonApplication.getInstance().mainActivity != null) {
                    CardToonApplication.getInstance().mainActivity.shouldDoubleCheckValid = isBackIntoTheFrontDesk;
                    isBackIntoTheFrontDesk = false;
                    CardToonApplication.getInstance().mainActivity.backendBecomeActive();
                }
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Still in the foreground means in-app navigation, so ISHOMELOCK=1 suppresses the prompt.
        // Otherwise 0 arms it and the background return is noted.
        if (!AppOnForegroundHelper.isAppOnForeground(this)) {
            Log.e("base fragment","~~~~~~~~~~~~ app 进入后台 ~~~~~~~~~ ");
            isAppActive = true;
            isBackIntoTheFrontDesk=true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);
        }else{
            isAppActive = true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog and stops screen-state updates before teardown.
        hideLoading();
        if(mScreenObserver != null){
            mScreenObserver.stopScreenStateUpdate();
        }
        super.onDestroy();
    }
}
