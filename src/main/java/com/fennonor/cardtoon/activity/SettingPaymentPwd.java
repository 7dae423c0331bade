/*
 * Shows whether a payment password is on and lets the user change it through SettingPsdActivity.
 * The stored Account supplies the password and its "0"/"1" flag, which set the toggle on start.
 * Tapping the toggle passes both values to SettingPsdActivity. An OK result with data replaces
 * them, updates the toggle and saves the account back to shared preferences, while other results
 * put the toggle back to match the flag.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;

public class SettingPaymentPwd extends BaseActivity implements View.OnClickListener{
	private final String TAG = "SettingPaymentPwd";
	
	private Button btn_back;
	private ToggleButton toggleBtn;
	
	private String isPayPswOpen,payCode;
	private Account account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_payment_psw);
		prepareView();
		prepareData();
	}

	private void prepareData() {
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		if (account != null) {
			payCode = account.getPaypsw();
			isPayPswOpen = account.getIspaypswopen();
			Log.i(TAG, "isPayPswOpen = " + isPayPswOpen);
			// A null or empty flag counts as off and is set to "0", so later comparisons and the
			// extra sent to SettingPsdActivity have a value. Any other value leaves the toggle as
			// laid out. With no stored account, both fields stay null.
			if (isPayPswOpen != null && isPayPswOpen.length() > 0) {
				if ("0".equals(isPayPswOpen)) {
					toggleBtn.setChecked(false);
				}else if ("1".equals(isPayPswOpen)) {
					toggleBtn.setChecked(true);
				}
			}else{
				isPayPswOpen = "0";
				toggleBtn.setChecked(false);
			}
		}
		
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		toggleBtn.setOnClickListener(this);
	}
	
	@Override
	void reloadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.toggleBtn:
			// A click flips the ToggleButton by itself, but the flag is not changed here.
			// SettingPsdActivity's result decides, and onActivityResult then sets the toggle from
			// the flag. CURRENT_PAGE_CANCEL_SETTING_PSD is stored as 1 before each launch.
			SharePreferenceHelper.setIntValue(getApplicationContext(), "CURRENT_PAGE_CANCEL_SETTING_PSD", 1);
			Intent intent = new Intent(this, SettingPsdActivity.class);
			intent.putExtra("payCode", payCode);
			intent.putExtra("isPayPswOpen", isPayPswOpen);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				payCode = data.getStringExtra("payCode");
				isPayPswOpen = data.getStringExtra("isPayPswOpen");
				// A returned "1" is also logged as an analytics event. The returned values are
				// saved to the account even when the flag is neither "0" nor "1".
				if ("0".equals(isPayPswOpen)) {
					toggleBtn.setChecked(false);
				}else if ("1".equals(isPayPswOpen)) {
					MobclickAgent.onEvent(getApplicationContext(),"pwdProtectOpen");
					toggleBtn.setChecked(true);
				}
				account.setPaypsw(payCode);
				account.setIspaypswopen(isPayPswOpen);
				SharePreferenceHelper.saveAccount(getApplicationContext(), account);
			}
		}else{
			// A cancelled or non-OK result undoes the flip that the click made, resetting the
			// toggle from the unchanged flag.
			if ("0".equals(isPayPswOpen)) {
				toggleBtn.setChecked(false);
			}else if ("1".equals(isPayPswOpen)) {
				toggleBtn.setChecked(true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the indicator; isBackAllowed is set only when
		// nothing is loading.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

}
