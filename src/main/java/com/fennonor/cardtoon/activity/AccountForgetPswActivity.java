/*
 * Serves two password flows on one screen, chosen by the "activity" intent extra. When the extra
 * equals AccountLoginActivity (ignoring case), the title reads as a forgotten password and submit
 * calls getForgetPasswordV3; otherwise the title reads change password and submit calls
 * getResetPasswordV3. Both flows first request an SMS code with getSMSCodeV3, then send the code,
 * the number and the new password once both password fields match. onDestroy cancels the countdown
 * and unregisters the SMS observer.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.helper.SmsContent;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class AccountForgetPswActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AccountForgetPswActivity";
	private Button btnBack;
	private Button btnNext;

	private EditText txtSMS;
	private EditText pwd;
	private EditText pwd2;
	private EditText txtMobile;
	private AccountService accountService;
	private Button btnCheckcode;
	/**
	 * Null when the extra is absent; equalsIgnoreCase(null) is false, so that selects the
	 * change-password branch.
	 */
	private String whichActivity;
	private TextView txt_title;
	private CountDownTimer countDownTimer;
	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountforgetasw_activity);
		// Must precede prepareView, which chooses the title from whichActivity.
		getToIntent();
		prepareView();
		
		// Runs after prepareView so the observer receives the created txtSMS field.
		observerSmsContent();
	}

	// 监听短信内容
	private void observerSmsContent() {
		smsContent = new SmsContent(this, new Handler(), txtSMS, "106900000000000000");
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,smsContent);
	}

	private void getToIntent() {
		whichActivity = getIntent().getStringExtra("activity");
		Log.e(TAG, "which:"+whichActivity);
	}

	private void prepareView() {
		txt_title = (TextView) findViewById(R.id.txt_Acc_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.btn_submit);
		btnNext.setOnClickListener(this);
		
		btnCheckcode = (Button)findViewById(R.id.btnCheckcode);
		btnCheckcode.setOnClickListener(this);
		
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtSMS = (EditText) findViewById(R.id.txt_sms);
		pwd = (EditText) findViewById(R.id.txt_pwd);
		pwd2 = (EditText) findViewById(R.id.txt_pwd2);
		
		if ("AccountLoginActivity".equalsIgnoreCase(whichActivity)) {
			txt_title.setText(getResources().getString(R.string.account_login_forget));
		}else {
			txt_title.setText(getResources().getString(R.string.change_password));
		}
		
		// 60 one-second ticks. For example, 59400 ms left shows 59 and the txt_second suffix.
		// onFinish undoes everything sendCheckCode and its success callback changed: clickability,
		// enabled state, background drawable, the number field and the label.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.e("Reg", "count down:" + (millisUntilFinished/1000));
				
				btnCheckcode.setText((millisUntilFinished/1000) + getResources().getString(R.string.txt_second) );
			}
			
			@Override
			public void onFinish() {
				txtMobile.setEnabled(true);
				btnCheckcode.setClickable(true);
				btnCheckcode.setEnabled(true);
				btnCheckcode.setBackgroundResource(R.drawable.btn_global_state);
				btnCheckcode.setText(getResources().getString(R.string.account_change_mobile_check_code) );
				
			}
		}; 
		
	}

	private void SubmitData() {
		String mobile = txtMobile.getText().toString();
		final String newPwd = pwd.getText().toString();
		String code = txtSMS.getText().toString();
		final String newPwd2 = pwd2.getText().toString();
		// Checks stop at the first failure, in this order: number, code, password, confirmation,
		// then equality. Here the number is only checked for emptiness, not for format as in
		// sendCheckCode.
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(AccountForgetPswActivity.this, getResources().getString(R.string.txt_check_mobile), false);
			return;
		}
		
		if (StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.reset_psw_txt_code_hint), false);
			return;
		}
		if (newPwd.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.account_login_psw_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd2.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.account_reg_txt_psw2_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, "abc1" and "abc2" stop here with the inconformity toast and send nothing.
		if (!newPwd.equals(newPwd2)) {
			Toast.makeText(this, getResources().getString(R.string.account_reg_psw_inconformity), Toast.LENGTH_SHORT).show();
			return;
		}
		
		MobclickAgent.onEvent(getApplicationContext(), "findPwdSubmit", "第一页");
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		// While this indicator shows, a back press cancels the request in backClicked instead of
		// leaving.
		showLoading("提交中...");
		// Uses the same test as the title in prepareView, so the service call always matches the
		// heading shown.
		if ("AccountLoginActivity".equalsIgnoreCase(whichActivity)) {
			Log.e(TAG, "which:getForgetPasswordV3");
			accountService.getForgetPasswordV3(code, mobile, newPwd, new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
					ToastHelper.showMsg(AccountForgetPswActivity.this , succString, false);
					// Only this branch sets RESULT_OK; the reset branch finishes without setting a
					// result.
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(AccountForgetPswActivity.this, failString, false);
				}
			});
		}else {
			Log.e(TAG, "which:getResetPasswordV3");
			accountService.getResetPasswordV3(code, mobile, newPwd, new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
					hideLoading();
					ToastHelper.showMsg(AccountForgetPswActivity.this , succString, false);
					finish();
				}
				
				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(AccountForgetPswActivity.this, failString, false);
				}
			});
		}
		
	}
	
	private void sendCheckCode() {
		String mobile = txtMobile.getText().toString();
		if (mobile.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.txt_mobile_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtils.checkPhoneNumberValid(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.txt_check_mobile), Toast.LENGTH_SHORT).show();
			return;
		}
		
		MobclickAgent.onEvent(getApplicationContext(), "getCheckCode","修改手机号获取验证码");
		// Blocking taps and recolouring before the request prevents repeat sends while it is
		// pending. onFailed undoes this; on success the button stays off until the countdown's
		// onFinish.
		btnCheckcode.setClickable(false);
		btnCheckcode.setBackgroundColor(getResources().getColor(R.color.crimson));
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}

		accountService.getSMSCodeV3(mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				Toast.makeText(AccountForgetPswActivity.this, succString, Toast.LENGTH_SHORT).show();
				// Locking the number field as well keeps the field showing the number the code was
				// sent to for the whole countdown.
				btnCheckcode.setEnabled(false);
				txtMobile.setEnabled(false);
				countDownTimer.start();
			}

			@Override
			public void onFailed(String failString) {
				// 请求失败时恢复按钮，允许重新获取验证码
				btnCheckcode.setClickable(true);
				btnCheckcode.setBackgroundResource(R.drawable.btn_global_state);
				Toast.makeText(AccountForgetPswActivity.this, failString, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			// Sets RESULT_CANCELED, then routes through onBackPressed rather than calling finish
			// directly.
			onBackPressed();
			break;
		case R.id.btnCheckcode:
			sendCheckCode();
			break;
		case R.id.btn_submit:
			SubmitData();
			break;
		}
	}


	@Override
	void backClicked() {
		// While loading, back hides the indicator and cancels the pending service request but
		// keeps the screen open; only otherwise is isBackAllowed set.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			
			if (accountService != null) {
				accountService.cancel();
			}
			
			return;
		}
		isBackAllowed = true;
	}

	@Override
	void reloadData() {
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to the button after destruction; unregistering pairs
		// with the registration in observerSmsContent.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}
	
}
