/*
 * Drives the login screen in two modes, username and password or invitation code, with
 * isInvitationLogin choosing which form setLoginView shows and which request btnLogin sends.
 * prepareData fills the form from shared preferences. Both logins run through AccountService with
 * a callback. On success the callback stores a FIRST_LOGIN_SUCCEED marker, broadcasts a local
 * login-completed intent, returns RESULT_OK and finishes. The registration and forgot-password
 * screens are started for a result, and onActivityResult uses their request codes to prefill or
 * clear the fields. The ISLOGINACTIVITY preference is set in onResume and reset in onPause and
 * onDestroy, so a second visible copy of this screen closes itself.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class AccountLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AccountLoginActivity";

	/**
	 * The request codes only need to differ from each other, since onActivityResult tells the two
	 * child screens apart by them.
	 */
	private static int INTENT_ACTION_TO_ACCOUNT_REG = 1;
	private static int INTENT_ACTION_TO_FORGET_PSW = 2;

	private EditText txtAdmin;
	private TextView formAdmin;
	private EditText txtPsw;
	private Button btnRemember;
	private Button btnReg;
	private Button btnLogin;
	private TextView txtForget;
	private LinearLayout categotyLayout;
	private Button btn_categoty1;
	private Button btn_categoty2;
	private LinearLayout layout_pwd;
	private LinearLayout layout_rememberme;
	/**
	 * Created lazily and kept so that backClicked can cancel whichever request is in flight.
	 */
	private AccountService accountService;

	private boolean isInvitationLogin = false;
	/**
	 * Set by the first back press while no request is loading, and cleared again in onResume.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login);
		prepareView();
		prepareData();
	}

	private void prepareView() {
		categotyLayout = (LinearLayout) findViewById(R.id.categoty);
		btn_categoty1 = (Button) findViewById(R.id.btn_categoty1);
		btn_categoty1.setOnClickListener(this);
		btn_categoty1.setSelected(!isInvitationLogin);
		btn_categoty2 = (Button) findViewById(R.id.btn_categoty2);
		btn_categoty2.setOnClickListener(this);
		btn_categoty2.setSelected(isInvitationLogin);
		formAdmin = (TextView) findViewById(R.id.form_adminname);
		txtAdmin = (EditText) findViewById(R.id.txt_adminname);
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		layout_pwd.setVisibility(View.VISIBLE);
		txtPsw = (EditText) findViewById(R.id.txt_psw);
		layout_rememberme = (LinearLayout) findViewById(R.id.layout_rememberme);
		layout_rememberme.setVisibility(View.VISIBLE);
		btnRemember = (Button) findViewById(R.id.btnRemember);
		btnRemember.setOnClickListener(this);
		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		txtForget = (TextView) findViewById(R.id.txt_forget_psw);
		txtForget.setOnClickListener(this);
		txtForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * FIRST_LOGIN_SUCCEED reads 0 until a login succeeds, after which the callbacks store 1
	 * (account login) or 2 (invitation login).
	 */
	private void prepareData() {

		int first_loginsucceed = SharePreferenceHelper.getIntValue(
				getApplicationContext(), "FIRST_LOGIN_SUCCEED");
		// While isInvitationLogin is false, the mode selector stays hidden. In invitation mode it
		// is shown only if no login has succeeded yet; otherwise the screen falls back to account
		// mode.
		if (isInvitationLogin) {
			if (first_loginsucceed == 0) {
				categotyLayout.setVisibility(View.VISIBLE);
			} else {
				categotyLayout.setVisibility(View.GONE);
				isInvitationLogin = false;
			}
		} else {
			categotyLayout.setVisibility(View.GONE);
		}

		// Must run after the branch above, which may have switched isInvitationLogin back to
		// false.
		setLoginView();

		// Saved credentials are loaded only while the remember flag is set, so clearing the flag
		// also stops the prefill.
		if (SharePreferenceHelper.getRememberMe(getApplicationContext())) {
			btnRemember.setSelected(true);
			RememberEntity entity = SharePreferenceHelper
					.GetRememberEntity(getApplicationContext());
			if (entity != null) {
				txtAdmin.setText(entity.getAdmin());
				txtPsw.setText(entity.getPsw());
			}
		} else {
			btnRemember.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReg:
			goToReg();
			break;
		case R.id.btn_categoty1:
			isInvitationLogin = false;
			btn_categoty1.setSelected(true);
			btn_categoty2.setSelected(false);
			setLoginView();
			break;
		case R.id.btn_categoty2:
			isInvitationLogin = true;
			btn_categoty1.setSelected(false);
			btn_categoty2.setSelected(true);
			setLoginView();
			break;
		case R.id.btnRemember:
			rememberMe();
			break;
		case R.id.txt_forget_psw: {
			Intent intent = new Intent(AccountLoginActivity.this,
					AccountForgetPswActivity.class);
			intent.putExtra("activity", "AccountLoginActivity");
			startActivityForResult(intent, INTENT_ACTION_TO_FORGET_PSW);
			break;
		}
		case R.id.btnLogin:
			if (isInvitationLogin) {
				invitationCodeLogin();
			} else {
				accountLogin();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Invitation mode reuses txtAdmin as the code input and clears it. Switching back to account
	 * mode changes only the label and hint, so a typed code stays in the field.
	 */
	private void setLoginView() {
		if (isInvitationLogin) {
			formAdmin.setText(getResources().getString(
					R.string.account_login_invitation_code));
			txtAdmin.setText("");
			txtAdmin.setHint(getResources().getString(
					R.string.account_login_invitation_code_hint));
			layout_pwd.setVisibility(View.GONE);
			layout_rememberme.setVisibility(View.GONE);
		} else {
			formAdmin.setText(getResources().getString(
					R.string.account_login_adminname));
			txtAdmin.setHint(getResources().getString(
					R.string.account_login_adminname_hint));
			layout_pwd.setVisibility(View.VISIBLE);
			layout_rememberme.setVisibility(View.VISIBLE);
		}
	}

	private void goToReg() {
		Intent intent = new Intent();
		intent.setClass(this, AccountRegActivity.class);
		startActivityForResult(intent, INTENT_ACTION_TO_ACCOUNT_REG);
	}

	private void rememberMe() {
		// Flips the selected state and persists it. Deselecting also saves a null entity, so the
		// stored credentials are cleared along with the flag.
		btnRemember.setSelected(btnRemember.isSelected() ? false : true);
		SharePreferenceHelper.updateRememberMe(btnRemember.isSelected(),
				getApplicationContext());
		if (!btnRemember.isSelected()) {
			SharePreferenceHelper.saveRememberEntiy(getApplicationContext(),
					null);
		}
	}

	/**
	 * The action string must match whatever receivers are registered with LocalBroadcastManager.
	 * Delivery stays inside this app's process.
	 */
	private void sendNotification() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		Log.i(TAG, "sendNotification ACTION_LOGIN_COMPLETED");
		Intent data = new Intent();
		data.setAction("com.fennonor.cardtoon.notice.ACTION_LOGIN_COMPLETED");
		mLocalBroadcastManager.sendBroadcast(data);
	}

	private void accountLogin() {
		final String admin = txtAdmin.getText().toString();
		final String psw = txtPsw.getText().toString();

		// Empty fields are checked in order before any request is made. For example, admin "" with
		// psw "x" shows the admin hint and sends nothing.
		if (admin.length() == 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.account_login_adminname_hint),
					false);
		} else if (psw.length() == 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.account_login_psw_hint),
					false);
		} else {
			showLoading(getResources().getString(R.string.account_login_landing));
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}
			accountService.Login(admin, psw,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							hideLoading();
							// The credentials are saved on every successful login, whatever the
							// remember toggle says. prepareData only reads them back while the
							// remember flag is on.
							RememberEntity entity = new RememberEntity();
							entity.setAdmin(admin);
							entity.setPsw(psw);
							SharePreferenceHelper.saveRememberEntiy(
									getApplicationContext(), entity);
							SharePreferenceHelper.setIntValue(
									getApplicationContext(),
									"FIRST_LOGIN_SUCCEED", 1);
							ToastHelper.showMsg(AccountLoginActivity.this,
									succString, false);
							sendNotification();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(AccountLoginActivity.this,
									failString, false);
						}
					});
		}
	}

	private void invitationCodeLogin() {
		String invitationCode = txtAdmin.getText().toString();
		if (invitationCode.length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.account_login_invitation_code_hint),
					false);
		} else {
			showLoading(getResources().getString(R.string.account_login_landing));
			// Unlike accountLogin, this always creates a new service, so the field points at the
			// latest request for backClicked to cancel.
			accountService = new AccountService(getApplicationContext());
			accountService
					.invitationCodeLogin(
							invitationCode,
							new PostRecordResponseListener() {

								@Override
								public void onFinish(String succString) {
									hideLoading();
									ToastHelper.showMsg(AccountLoginActivity.this, succString,
											false);
									SharePreferenceHelper
											.setIntValue(getApplicationContext(),
													"FIRST_LOGIN_SUCCEED", 2);
									sendNotification();
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onFailed(String failString) {
									hideLoading();
									ToastHelper.showMsg(AccountLoginActivity.this,
											failString, false);
								}
							});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_TO_ACCOUNT_REG) {
			if (resultCode == RESULT_OK) {
				Log.i("ender", "back to login");
				// AccountRegActivity returns the registered mobile and password as extras. Each
				// one is copied only if present, so a missing extra leaves the current text alone.
				if (data != null && data.getExtras() != null) {
					String mobile = data.getExtras().getString("mobile");
					String psw = data.getExtras().getString("psw");
					if (mobile != null) {
						txtAdmin.setText(mobile);
					}
					if (psw != null) {
						txtPsw.setText(psw);
					}
				}
			}
		} else if (requestCode == INTENT_ACTION_TO_FORGET_PSW) {
			if (resultCode == RESULT_OK) {
				// After a password reset the stored password is no longer valid, so only the
				// password field is cleared.
				txtPsw.setText("");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int isloginactivity = SharePreferenceHelper.getIntValue(
				getApplicationContext(), "ISLOGINACTIVITY");
		// 如果账户登录界面已存在，则直接退出，否则显示登录界面，并把标志位置为1
		if (isloginactivity == 1) {
			finish();
		} else {
			SharePreferenceHelper.setIntValue(getApplicationContext(),
					"ISLOGINACTIVITY", 1);
		}
		// Each return to the screen starts the double-back exit count again.
		doubleBackToExitPressedOnce = false;
	}

	// 当界面不可见时，把界面标志位重置为0
	@Override
	public void onPause() {
		SharePreferenceHelper.setIntValue(getApplicationContext(),
				"ISLOGINACTIVITY", 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharePreferenceHelper.setIntValue(getApplicationContext(),
				"ISLOGINACTIVITY", 0);
	}

	@Override
	void backClicked() {
		// While a request is loading, back cancels it instead of counting toward exit. Only the
		// second back press with nothing loading sets isBackAllowed and the cancelled result.
		if (isShowingLoading()) {
			hideLoading();
			if(accountService != null){
				accountService.cancel();
			}
		} else {
			if (doubleBackToExitPressedOnce) {
				isBackAllowed = true;
				setResult(RESULT_CANCELED);
			} else {
				doubleBackToExitPressedOnce = true;
				ToastHelper.showMsg(
						this,
						getResources().getString(
								R.string.exit_press_back_twice_message), false);
			}
		}
	}

	@Override
	void reloadData() {		
	}
}
