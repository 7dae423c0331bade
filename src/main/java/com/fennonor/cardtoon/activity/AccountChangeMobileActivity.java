/*
 * Moves the account to a new phone number in two steps: request an SMS code for the number, then
 * submit the number, the code and the current password. onCreate builds the views and registers an
 * SMS content observer bound to the code field; onDestroy stops the countdown and unregisters that
 * observer. After a code is sent, the number field and code button stay locked for a 60-second
 * countdown. One lazily created AccountService is shared by both requests, so backClicked can
 * cancel whichever request is running.
 */
package com.fennonor.cardtoon.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.SmsContent;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class AccountChangeMobileActivity extends BaseActivity implements View.OnClickListener  {

	private static final String TAG = "AccountChangeMobileActivity";
	private Button btnSubmit;
	private Button btnBack;

	private EditText txtMobile;
	private EditText txtSMS;
	private AccountService accountService;
	private EditText txt_psw;
	private CountDownTimer countDownTimer;
	private Button btnSMS;
	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_mobile);
		prepareView();
		
		// Must run after prepareView, because the observer is handed the txtSMS field, which is
		// null until then.
		smsContent();
	
	}
	/**
	 * 监听短信内容
	 */
	private void smsContent() {
		smsContent = new SmsContent(this, new Handler(), txtSMS, "106900000000000000");
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,smsContent);
		
	}
	
	private void prepareView(){
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtSMS = (EditText) findViewById(R.id.txt_sms);
		txt_psw = (EditText) findViewById(R.id.txt_psw);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnSMS = (Button)findViewById(R.id.btnCheckcode);
		btnSMS.setOnClickListener(this);
		
		// Counts 60 seconds in 1-second ticks, showing whole seconds left. For example, 42500 ms
		// left shows 42 plus the txt_second suffix. onFinish unlocks the number field and button
		// and restores the label.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.e("Reg", "count down:" + (millisUntilFinished/1000));
				
				btnSMS.setText((millisUntilFinished/1000) + getResources().getString(R.string.txt_second) );
			}
			
			@Override
			public void onFinish() {
				txtMobile.setEnabled(true);
				btnSMS.setEnabled(true);
				btnSMS.setText(getResources().getString(R.string.account_change_mobile_check_code) );
				
			}
		};
	}
	
	private void sendCheckCode(){
		String mobile = txtMobile.getText().toString();
		// An invalid number only shows a toast; no request is sent and nothing is locked.
		if (!StringUtils.checkPhoneNumberValid(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.txt_check_mobile), Toast.LENGTH_SHORT).show();
			return;
		}
		
		MobclickAgent.onEvent(getApplicationContext(), "getCheckCode","修改手机号获取验证码");
		// Created on first use and reused afterwards, so the same instance is the one backClicked
		// can cancel.
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}

		accountService.getSMSCode(mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				Toast.makeText(AccountChangeMobileActivity.this, succString, Toast.LENGTH_SHORT).show();
				// Locking happens only after the server confirms, so the number field cannot
				// change while the code for it is still valid on screen.
				btnSMS.setEnabled(false);
				txtMobile.setEnabled(false);
				countDownTimer.start();
			}

			@Override
			public void onFailed(String failString) {
				Toast.makeText(AccountChangeMobileActivity.this, failString, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	private void updateMobile(){
		String mobile = txtMobile.getText().toString();
		String checkcode = txtSMS.getText().toString();
		String pswString = txt_psw.getText().toString();
		if (!StringUtils.checkPhoneNumberValid(mobile)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.txt_check_mobile), false);
			return;
		}
		if (checkcode.length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.txt_check_code), false);
			return;
		}
		// The password is compared locally with the remembered one from SharePreferenceHelper; it
		// is not passed to updateMobile, which gets only the number and the code.
		if (StringUtils.isNotEmpty(pswString)) {
			RememberEntity rememberEntity = SharePreferenceHelper.GetRememberEntity(getApplicationContext());
			if (! pswString.equals(rememberEntity.getPsw())) {
				Toast.makeText(this, getResources().getString(R.string.account_change_mobile_wrong_psw_remind), Toast.LENGTH_SHORT).show();
				return;
			}
		}else {
			ToastHelper.showMsg(this, getResources().getString(R.string.account_login_psw_hint), false);
			return;
		}
		
		MobclickAgent.onEvent(getApplicationContext(), "modifyTelSubmit");
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}

		// While this indicator shows, backClicked treats a back press as cancelling this request
		// rather than leaving.
		showLoading(getResources().getString(R.string.txt_being_processed));
		
		accountService.updateMobile(mobile, checkcode, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				Toast.makeText(AccountChangeMobileActivity.this, succString, Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the caller the number changed; the on-screen back button returns
				// RESULT_CANCELED instead.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(AccountChangeMobileActivity.this, failString, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	void backClicked() {
		
		// While loading, back hides the indicator and cancels the service request but keeps the
		// screen open; only otherwise is isBackAllowed set.
		if (isShowingLoading()) {
			Log.e("AccountChangeMobileActivity", "hideLoading");
			hideLoading();
			
			if (accountService != null) {
				accountService.cancel();
			}
			
			return;
		}
		
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button calls finish directly, without going through backClicked, so it does not
		// cancel a running request.
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnCheckcode:
			sendCheckCode();
			break;
		case R.id.btn_submit:
			updateMobile();
			break;
		}
	}

	@Override
	void reloadData() {

	}
	
    @Override
    protected void onDestroy() {
    	// Cancelling stops ticks from updating the button after destruction, and unregistering
    	// pairs with the registration made in onCreate.
    	if (countDownTimer != null) {
			countDownTimer.cancel();
		}
    	getContentResolver().unregisterContentObserver(smsContent);
    	super.onDestroy();
    }

}
