/*
 * Reuses the account_login layout as a confirmation form for removing the payment password, with
 * the remember, register and forgot-password controls hidden and the login button used to submit.
 * login checks that both fields are filled in and that the entered name equals the login name of
 * the stored Account. Only then does it call SettingPaymentService.forgetDelPwd. On success the
 * stored account's payment password fields are cleared and saved, and the screen returns
 * RESULT_OK. On failure it shows a toast and keeps the screen open.
 */
package com.fennonor.cardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class CancelSetingPsdActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "AccountLoginActivity";

	/**
	 * btnReg and btnRemember are hidden and never handled; btnLogin submits the form.
	 */
	private Button btnBack;
	private Button btnReg;
	private Button btnLogin;
	private Button btnRemember;
	private EditText txtAdmin;
	private EditText txtPsw;
	private TextView txtForget;
	private TextView remember;
	private SettingPaymentService settingService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.account_login);
		
		prepareView();
		
	}
	
	private void prepareView(){
		txtAdmin = (EditText)findViewById(R.id.txt_adminname);
		txtPsw = (EditText)findViewById(R.id.txt_psw);
		
		//这些控件在此界面不使用，统统藏起来
		btnRemember = (Button)findViewById(R.id.btnRemember);
		btnRemember.setVisibility(View.GONE);
		
		
		btnReg = (Button)findViewById(R.id.btnReg);
		btnReg.setVisibility(View.GONE);
		
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		//记住用户 按钮(已经藏起来了)
		remember=(TextView)findViewById(R.id.remember);
		remember.setVisibility(View.GONE);
		
		//忘记密码 按钮(已经藏起来了)
		txtForget=(TextView)findViewById(R.id.txt_forget_psw);
		txtForget.setVisibility(View.GONE);
		
		
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	@Override
	void reloadData() {
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btnLogin:
			login();
			break;		
		case R.id.btn_back:
			// Finishing here sets no result.
			finish();
			break;
		}
	}

	private void login(){

		final String admin = txtAdmin.getText().toString();
		String psw = txtPsw.getText().toString();
		// The stored account is read before any request, so a name mismatch is caught without a
		// network call.
		final Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
		
		// The checks run in order and only the first failing one is reported.
		if (admin.length() == 0){
			Toast.makeText(this, getResources().getString(R.string.account_login_adminname_hint), Toast.LENGTH_SHORT).show();			
		}else if (psw.length() == 0){
			Toast.makeText(this, getResources().getString(R.string.account_login_psw_hint), Toast.LENGTH_SHORT).show();			
		}else if (!admin.equals(account.getLoginname())) {
			Toast.makeText(this, getResources().getString(R.string.cancel_setting_payment_psd_account_wrong), Toast.LENGTH_SHORT).show();
		}else {
			showLoading(getResources().getString(R.string.account_login_landing));
			if (settingService == null) {
				settingService = new SettingPaymentService(getApplicationContext());
			}
			settingService.forgetDelPwd(admin, psw, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					hideLoading();
					// Clearing both fields and saving keeps the stored account from still showing
					// a payment password after the server has removed it.
					account.setPaypsw(null);
					account.setIspaypswopen(null);
					SharePreferenceHelper.saveAccount(getApplicationContext(), account);
					// RESULT_OK tells the caller that the payment password was removed.
					CancelSetingPsdActivity.this.setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();							
					Toast.makeText(CancelSetingPsdActivity.this, failString, Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

	@Override
	void backClicked() {
		// The loading overlay is hidden first, then the screen closes whether or not a request was
		// running.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} 
		finish();
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
    @Override
   protected void onResume() {
       super.onResume();
   }
}
