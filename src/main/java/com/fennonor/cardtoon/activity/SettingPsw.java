/*
 * A form for changing the account password: the old password and a new one typed twice are checked
 * locally, then sent through AccountService. submitData rejects blank fields and a mismatched new
 * entry with a toast, logs an analytics event, and calls changePsw. On success it shows the
 * returned message and goes back; on failure it only shows the message.
 */
package com.fennonor.cardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class SettingPsw extends BaseActivity implements View.OnClickListener {

	private final String TAG = "SettingPsw";

	private Button btnBack;
	private Button btnSubmit;

	private EditText txtOldPsw;
	private EditText txtNewPsw;
	private EditText txtNewPsw2;

	private AccountService accountService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_psw);
		prepareView();
	}

	private void prepareView() {
		this.btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		this.btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		this.txtOldPsw = (EditText) findViewById(R.id.txt_oldpsw);
		this.txtNewPsw = (EditText) findViewById(R.id.txt_newpsw);
		this.txtNewPsw2 = (EditText) findViewById(R.id.txt_newpsw2);
	}

	private void submitData() {
		String oldpsw = txtOldPsw.getText().toString();
		String newpsw = txtNewPsw.getText().toString();
		String newpsw2 = txtNewPsw2.getText().toString();
		// Checks run in order and stop at the first problem, so only one toast shows. Trimming
		// only tests for blank input; the untrimmed text is what is compared and sent.
		if (oldpsw.trim().length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.reset_psw_txt_old_psw_hint),false);
		} else if (newpsw.trim().length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.reset_psw_txt_psw_hint),false);
		} else if (newpsw2.trim().length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.reset_psw_txt_psw2_hint),false);
		} else if (!newpsw.equals(newpsw2)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.reset_psw_two_psw_inconformity),false);
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "modifyPwdSubmit");
			// Created once and kept, so backClicked can cancel its request.
			if (accountService == null) {
				accountService = new AccountService(getApplicationContext());
			}

			accountService.changePsw(oldpsw, newpsw,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) {
							ToastHelper.showMsg(SettingPsw.this, succString,false);
							onBackPressed();
						}

						@Override
						public void onFailed(String failString) {
							ToastHelper.showMsg(SettingPsw.this, failString,false);
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			submitData();
			break;
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// A back press while loading hides the loading view and cancels the account request.
		// Otherwise it sets isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (accountService != null) {
				accountService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}
}
