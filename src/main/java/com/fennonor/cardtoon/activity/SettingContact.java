/*
 * Feedback form that sends the typed text, together with the mobile number of the saved account,
 * through CommentService. Touch listeners let the multi-line text box scroll by itself inside the
 * outer ScrollView. Pressing back while a submit is pending cancels the request instead of
 * leaving.
 */
package com.fennonor.cardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CommentService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class SettingContact extends BaseActivity implements View.OnClickListener {
	private EditText txtContent;	
	private Button btnBack,btnSubmit;
	private CommentService commentService;
	private final String TAG="ModificationCardActivity";
	private ScrollView scrollView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);
		prepareView();
	}
	private void prepareView() {
		scrollView=(ScrollView)findViewById(R.id.scrollview);
		txtContent = (EditText) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// A touch on the ScrollView re-enables parent interception, and a touch on the text box
		// disables it, so drags inside the box scroll the box. Both listeners return false so
		// normal touch handling still runs.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
			}
		});
		txtContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
			}
		});

	}
	private void submitData(){
		Account admin=SharePreferenceHelper.GetAccount(getApplicationContext());
		// Without a saved account, nothing is sent and no message appears.
		if(admin!=null){
			String contact = admin.getMobile();
			String content = txtContent.getText().toString();
			// Empty input only shows a hint and sends nothing.
			if(StringUtils.isEmpty(content)){
				ToastHelper.showMsg(SettingContact.this,
						getResources().getString(R.string.setting_feedback_insert_content),
						false);
			}else{
				MobclickAgent.onEvent(getApplicationContext(), "contactUsSubmit");
				// Created once and reused, so backClicked can cancel a pending submit.
				if (commentService == null) {
					commentService = new CommentService(
							getApplicationContext());
				}
				showLoading(getResources().getString(R.string.account_reg_is_submitted));
				commentService.addComment(contact, content,
						new PostRecordResponseListener() {
							@Override
							public void onFinish(String s) {
								hideLoading();
								ToastHelper.showMsg(SettingContact.this, s, false);
								// Success closes the screen. Failure stays on it so the text can
								// be sent again.
								onBackPressed();
							}
							@Override
							public void onFailed(String s) {
								hideLoading();
								ToastHelper.showMsg(SettingContact.this, s, true);
							}
						});
			}
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSubmit:
			submitData();
			break;
		default:
			break;
		}
	}
	@Override
	void reloadData() {
	}
	@Override
	void backClicked() {
		// While a submit is pending, back hides the loader and cancels the request without setting
		// isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (commentService != null) {
				commentService.cancel();
			}

		} else {
			isBackAllowed = true;
		}
	}

}
