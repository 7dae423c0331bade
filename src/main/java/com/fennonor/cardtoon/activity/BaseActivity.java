/*
 * Base screen for the app's activities. It handles slide animations, a reusable loading dialog,
 * analytics and push lifecycle calls, and a pay-password re-check when the app comes back to the
 * front. onStop and the screen-off listener leave marks in preferences (ISHOMELOCK,
 * IS_ON_SCREEN_OFF) and in the static isAppActive flag. onResume reads those marks, sets
 * ISHOMELOCK back to 1, and for a saved account with its pay password switched on opens
 * SettingPsdActivity and tells the main activity it became active. Back presses go through the
 * subclass's backClicked, which must set isBackAllowed before the default back action runs.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.DialogHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ScreenObserver;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity抽象类
 *
 */
public abstract class BaseActivity extends Activity {
    private static final String BASETAG = "BaseActivity";
    private String language = "";
    /**
     * Stays false until a subclass sets it, usually in backClicked. While it is false,
     * onBackPressed swallows the press, and nothing here sets it back once it is true.
     */
    public Boolean isBackAllowed=false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Dialog loading;
    /**
     * Static, so every BaseActivity subclass instance shares one value. onStop and the resume-time
     * checks arm it, and onResume clears it when it runs the re-check.
     */
    static boolean isAppActive=false;
    /**
     * Set in onStop when the whole app went to the background. It is handed to the main activity
     * as shouldDoubleCheckValid on the next re-check and then cleared.
     */
    public Boolean isBackIntoTheFrontDesk=false;
    private ScreenObserver mScreenObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);
        // Screens in this list slide up from the bottom on entry and slide back down in finish.
        // All other screens use the horizontal push animation.
        if (getClass() == AccountLoginActivity.class||
                getClass() == CardTemplateActivity.class||
                getClass() == SettingPsdActivity.class||
                getClass() == ScanResultActivity.class||
                getClass() == ScanResultMemberActivity.class||
                getClass() == ScanResultTempActivity.class||
                getClass() == ScanResultTransactionActivity.class) {

            overridePendingTransition(R.anim.activity_pushtotop, R.anim.activity_noanim);
        } else {

            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        // The screen-off callback only leaves a preference mark; onResume turns that mark into a
        // forced re-check.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                SharePreferenceHelper.setIntValue(getApplicationContext(),"IS_ON_SCREEN_OFF", 1);
            }
        });
        isBackIntoTheFrontDesk=false;
    }


    /**
     * msg is used only when the dialog is built. While a dialog exists, later calls reshow it with
     * its first message until hideLoading clears it.
     */
    public void showLoading(String msg) {
        if (!isFinishing()) {
            if(loading == null){
                loading = DialogHelper.createLoadingDialog(this, msg);
                loading.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event)
                    {
                        // Acting only on the first key-down of a press gives one onBackPressed
                        // call per press. Returning false leaves the key unconsumed, so the
                        // dialog's own handling still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0)
                        {
                            onBackPressed();
                        }
                        return false;
                    }
                });
            }
            loading.show();
        }
    }

    public void hideLoading() {
        if(loading != null){
            loading.dismiss();
            // Dropping the reference makes the next showLoading build a fresh dialog with its new
            // message.
            loading = null;
        }
    }

    public Boolean isShowingLoading() {
        return loading != null ? loading.isShowing():false;
    }




    @Override
    public void finish() {
        ScreenManager.getScreenManager().removeActivity(this);
        super.finish();
        Log.e(BASETAG, "base finish");
        // The exit animation mirrors the entry choice in onCreate. overridePendingTransition has
        // to come right after super.finish() to replace the exit animation.
        if (getClass() == AccountLoginActivity.class||
                getClass() == CardTemplateActivity.class||getClass() == SettingPsdActivity.class||
                getClass() == ScanResultActivity.class||
                getClass() == ScanResultMemberActivity.class||
                getClass() == ScanResultTempActivity.class||
                getClass() == ScanResultTransactionActivity.class ) {
            overridePendingTransition(0,R.anim.activity_pushtobottom);
        }else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.e(BASETAG, "JPush onresume");
        JPushInterface.onResume(this);
        // A locked keyguard at resume time counts as having left the app, so it forces the
        // re-check below.
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            isAppActive=true;

                SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);

        }
        // Consumes the mark left by onScreenOff, so one screen-off triggers only one re-check.
        int isScreenOff= SharePreferenceHelper.getIntValue(this.getApplicationContext(), "IS_ON_SCREEN_OFF");
        if(isScreenOff==1){
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "IS_ON_SCREEN_OFF", 0);
            isAppActive=true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);
        }

        // The old value decides the re-check, and writing 1 straight away stops a later resume
        // from prompting again unless onStop, screen-off or the keyguard writes 0 first. Example:
        // the user presses Home, so onStop writes 0 and arms isAppActive; on return this line
        // reads 0, writes 1 and prompts once.
        int isHomeLock= SharePreferenceHelper.getIntValue(this.getApplicationContext(), "ISHOMELOCK");
        SharePreferenceHelper.setIntValue(this.getApplicationContext(),"ISHOMELOCK",1);
        Account account = SharePreferenceHelper.GetAccount(this.getApplicationContext());
        // Without a saved account there is nothing to verify, so isAppActive stays armed and no
        // screen is opened.
        if(account == null){
            isAppActive=true;
        }else{

                if(isAppActive&&isHomeLock==0){
                    isAppActive=false;
                    if ("1".equals(account.getIspaypswopen())) {
                        // Avoids stacking a second password screen on top of one that is already
                        // current. In that case the screen is reopened only when
                        // CURRENT_PAGE_CANCEL_SETTING_PSD is 1, and that value is reset to 0
                        // first.
                        if(!SettingPsdActivity.class.equals(ScreenManager.getScreenManager().currentActivity().getClass())){
                            Intent loginIntent = new Intent(this, SettingPsdActivity.class);
                            loginIntent.putExtra("isReLogin", true);
                            loginIntent.putExtra("payCode",account.getPaypsw());
                            startActivity(loginIntent);
                        }else{
                            int isOnCancel=SharePreferenceHelper.getIntValue(this.getApplicationContext(), "CURRENT_PAGE_CANCEL_SETTING_PSD");
                            if( isOnCancel==1) {
                                SharePreferenceHelper.setIntValue(this.getApplicationContext(),"CURRENT_PAGE_CANCEL_SETTING_PSD",0);
                                Intent loginIntent = new Intent(this, SettingPsdActivity.class);
                                loginIntent.putExtra("isReLogin", true);
                                loginIntent.putExtra("payCode",account.getPaypsw());
                                startActivity(loginIntent);
                            }
                        }

                    }
                    // Passes on whether this return came from the background, clears that flag,
                    // then asks the main activity to refresh.
                    if (CardToonApplication.getInstance().mainActivity != null) {
                        CardToonApplication.getInstance().mainActivity.shouldDoubleCheckValid=isBackIntoTheFrontDesk;
                        isBackIntoTheFrontDesk=false;
                        CardToonApplication.getInstance().mainActivity.backendBecomeActive();
                    }
                }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics and push calls in onResume.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before teardown so its window does not outlive the
        // activity.
        hideLoading();
        if(mScreenObserver != null){
            mScreenObserver.stopScreenStateUpdate();
        }
        super.onDestroy();
    }
    /**
     * Called at the start of every onBackPressed; implementations decide whether to set
     * isBackAllowed.
     */
    abstract void backClicked();
    abstract void reloadData();

    /**
     * backClicked runs first so a subclass can cancel work or allow leaving. The default back
     * action, which finishes the activity, runs only when isBackAllowed is true.
     */
    @Override
    public void onBackPressed() {
        Log.e("BaseActivity", "BaseActivity onBackPressed");
        backClicked();
        if(isBackAllowed){
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // If the app is still in the foreground, this stop is in-app navigation and ISHOMELOCK=1
        // suppresses the prompt. Otherwise the app went to the background, so ISHOMELOCK=0 arms
        // the check and the background return is noted.
        if (!AppOnForegroundHelper.isAppOnForeground(this)) {
            Log.e("base fragment", "~~~~~~~~~~~~ app 进入后台 ~~~~~~~~~ ");
            isAppActive=true;
            isBackIntoTheFrontDesk=true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 0);
        }else{
            isAppActive=true;
            SharePreferenceHelper.setIntValue(this.getApplicationContext(), "ISHOMELOCK", 1);
        }
    }
}
