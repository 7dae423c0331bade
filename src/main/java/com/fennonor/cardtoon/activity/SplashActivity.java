/*
 * Shows the splash layout for two seconds, then opens MainActivity when the INTRO preference holds
 * 1 and IntroActivity otherwise, and finishes itself so back never returns here. The delayed
 * runnable is posted in onCreate and removed in onDestroy, so a splash that is closed early starts
 * nothing.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fennonor.app.helper.SharePreferenceHelper;

/**
 * @ClassName: SplashActivity
 * @Description: 启动界面。第一次运行进入向导界面，以后进入主界面
 */
public class SplashActivity extends BaseActivity {

	private static final long SPLASH_DELAY = 2000;

	/**
	 * Created with the activity on the main thread, so the delayed runnable runs there.
	 */
	private Handler handler = new Handler();

	private Runnable openNext = new Runnable() {

		@Override
		public void run() {
			// IntroActivity writes Cardtoon_INTRO=1 as soon as it opens.
			Intent intent;
			if (SharePreferenceHelper.getIntValue(getApplicationContext(), SharePreferenceHelper.INTRO) == 1) {
				intent = new Intent(SplashActivity.this, MainActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, IntroActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler.postDelayed(openNext, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(openNext);
		super.onDestroy();
	}

	@Override
	void reloadData() {

	}

	/**
	 * Back is ignored: the splash always goes on to the next screen.
	 */
	@Override
	void backClicked() {

	}
}
