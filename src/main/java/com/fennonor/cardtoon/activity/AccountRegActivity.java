/*
 * Handles account registration: it validates the form, requests an SMS check code, and submits the
 * registration through AccountService. A 60-second CountDownTimer locks the check-code button and
 * mobile field after a code is sent. A content observer on the SMS provider is handed the code
 * field. Unfinished input is saved to shared preferences as an AccountRegEntity when the user
 * leaves with back, and restored in prepareView. A successful registration clears that draft and
 * returns mobile and password to the login screen.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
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

import com.fennonor.app.helper.AccountRegEntity;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.SmsContent;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class AccountRegActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AccountRegActivity";
	private EditText txtMobile;
	private EditText txtPsw;
	private EditText txtPsw2;
	private EditText txtSMS;
	private Button btnBack;
	private Button btnSave;
	private Button btnSMS;
	private Button btnRemember;
	private TextView txtPolicy;
	private CountDownTimer countDownTimer;
	private TextView remind_send_sms;
	private AccountService accountService;
	private SmsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reg);
		prepareView();
		// Must follow prepareView, because SmsContent is given the txtSMS reference that
		// prepareView assigns.
		observerSmsContent();
	}

	private void observerSmsContent() {
		content = new SmsContent(this, new Handler(), txtSMS,
				"106900000000000000");
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	private void prepareView() {
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtPsw = (EditText) findViewById(R.id.txt_psw);
		txtPsw2 = (EditText) findViewById(R.id.txt_psw2);
		txtSMS = (EditText) findViewById(R.id.txt_smscode);
		remind_send_sms = (TextView) findViewById(R.id.remind_send_sms);
		remind_send_sms.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnSMS = (Button) findViewById(R.id.btnCheckcode);
		btnSMS.setOnClickListener(this);
		btnRemember = (Button) findViewById(R.id.btnRemember);
		btnRemember.setOnClickListener(this);
		// Here btnRemember is the policy-agreement toggle, and it starts checked. Reg refuses to
		// submit while it is unchecked.
		btnRemember.setSelected(true);
		txtPolicy = (TextView) findViewById(R.id.txt_policy);
		txtPolicy.setOnClickListener(this);

		// Restores the draft saved by saveRegEntity. After a successful registration, that draft
		// is replaced by an empty entity.
		AccountRegEntity accountRegEntity = SharePreferenceHelper
				.GetAccountRegEntity(getApplicationContext());
		if (accountRegEntity != null) {
			txtMobile.setText(accountRegEntity.getMobile());
			txtPsw.setText(accountRegEntity.getPsw());
			txtPsw2.setText(accountRegEntity.getPsw2());
			txtSMS.setText(accountRegEntity.getSMS());
		}

		// Runs 60 seconds with one-second ticks and is started only after getSMSCode succeeds.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.e(TAG, "count down:" + (millisUntilFinished / 1000));
				// Integer division shows whole seconds; for example, millisUntilFinished 45300
				// displays 45.
				btnSMS.setText("（"
						+ (millisUntilFinished / 1000)
						+ getResources()
								.getString(R.string.txt_second) + "）");
			}

			@Override
			public void onFinish() {
				// Re-enables the button and mobile field that sendCheckCode disabled, so a new
				// code can be requested.
				btnSMS.setEnabled(true);
				txtMobile.setEnabled(true);
				btnSMS.setClickable(true);
				btnSMS.setText(getResources().getString(
						R.string.account_reg_form_check_code));
			}
		};
	}

	private void saveRegEntity() {
		String Mobile = txtMobile.getText().toString();
		String Psw = txtPsw.getText().toString();
		String Psw2 = txtPsw2.getText().toString();
		String SMS = txtSMS.getText().toString();
		AccountRegEntity accountRegEntity = new AccountRegEntity();
		accountRegEntity.setMobile(Mobile);
		accountRegEntity.setPsw(Psw);
		accountRegEntity.setPsw2(Psw2);
		accountRegEntity.setSMS(SMS);
		SharePreferenceHelper.saveAccountRegEntity(getApplicationContext(),
				accountRegEntity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckcode:
			sendCheckCode();
			break;
		case R.id.btnRemember:
			btnRemember
					.setSelected(btnRemember.isSelected() ? false : true);
			break;
		case R.id.btnBack:
			// Saves the draft before leaving, so the form comes back filled next time.
			saveRegEntity();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnSave:
			Reg();
			break;
		case R.id.txt_policy:
			Intent intent2 = new Intent(AccountRegActivity.this,
					SettingPolicyActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void sendCheckCode() {
		final String mobile = txtMobile.getText().toString();

		if (mobile.length() == 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.txt_mobile_hint), false);
		} else if (!StringUtils.checkPhoneNumberValid(mobile)) {
			ToastHelper.showMsg(this,
					getResources()
							.getString(R.string.txt_check_mobile), false);
		} else {
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			showLoading(getResources()
					.getString(R.string.account_reg_mobile_checking));
			// The button and mobile field are locked before the request, so the number cannot
			// change while a code is pending. onFailed unlocks them at once; on success they stay
			// locked until the countdown ends.
			btnSMS.setEnabled(false);
			btnSMS.setClickable(false);
			txtMobile.setEnabled(false);

			accountService.getSMSCode(mobile,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							getCountDownTimer(mobile);
							ToastHelper.showMsg(AccountRegActivity.this,
									succString, false);
							Log.i(TAG, "getSMSCode onFinish");
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(AccountRegActivity.this,
									failString, false);
							btnSMS.setEnabled(true);
							txtMobile.setEnabled(true);
							btnSMS.setClickable(true);
							btnSMS.setText(getResources()
									.getString(
											R.string.account_reg_form_check_code));
						}
					});
		}
	}

	private void getCountDownTimer(String mobile) {
		remind_send_sms
				.setText(getResources()
						.getString(
								R.string.account_reg_txt_remind_send_sms)
						+ mobile);
		remind_send_sms.setVisibility(View.VISIBLE);
		countDownTimer.start();
	}

	private void Reg() {
		final String mobile = txtMobile.getText().toString();
		final String psw = txtPsw.getText().toString();
		String psw2 = txtPsw2.getText().toString();
		String smscode = txtSMS.getText().toString();
		// Checks run in a fixed order and stop at the first failure: agreement, mobile, SMS code,
		// password, confirmation, then equality. For example, psw "abc" with psw2 "abd" passes
		// every emptiness check and shows the mismatch message.
		if (!btnRemember.isSelected()) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.account_reg_agree_policy),
					Toast.LENGTH_SHORT).show();
		} else if (mobile.length() == 0) {
			Toast.makeText(
					this,
					getResources().getString(R.string.txt_mobile_hint),
					Toast.LENGTH_SHORT).show();
		} else if (smscode.length() == 0) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.txt_check_code_hint),
					Toast.LENGTH_SHORT).show();
		} else if (psw.length() == 0) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.account_login_psw_hint),
					Toast.LENGTH_SHORT).show();
		} else if (psw2.length() == 0) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.account_reg_txt_psw2_hint),
					Toast.LENGTH_SHORT).show();
		} else if (!psw.equals(psw2)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.account_reg_psw_inconformity),
					Toast.LENGTH_SHORT).show();
		} else {
			showLoading(getResources()
					.getString(R.string.account_reg_is_submitted));
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			accountService
					.Reg3(psw, mobile, smscode,
							new PostRecordResponseListener() {

								@Override
								public void onFinish(String succString) {
									hideLoading();
									// Saves an empty entity so the draft is not restored on the
									// next visit. The extras below are read by
									// AccountLoginActivity.onActivityResult.
									SharePreferenceHelper
											.saveAccountRegEntity(
													getApplicationContext(),
													new AccountRegEntity());
									Intent data = new Intent();
									data.putExtra("mobile", mobile);
									data.putExtra("psw", psw);
									setResult(RESULT_OK, data);
									finish();
								}

								@Override
								public void onFailed(
										String failString) {
									hideLoading();
									Toast.makeText(
											AccountRegActivity.this,
											failString,
											Toast.LENGTH_LONG)
											.show();
								}
							});
		}
	}

	@Override
	void backClicked() {
		// The draft is saved on every back press, even one that only cancels a loading request.
		saveRegEntity();
		if (isShowingLoading()) {
			hideLoading();
			if(accountService != null){
				accountService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its callbacks from updating views after the activity is
		// destroyed. The observer registered in onCreate is removed here as well.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

	@Override
	void reloadData() {	
	}
}
