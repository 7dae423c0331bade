/*
 * Shows one feedback entry with its author, time, contact, content and, when present, the shop's
 * reply. The entry is either loaded from the server by the "tid" extra or taken from the
 * serializable "feedback" extra, and prepareData renders it in both cases. Tapping the contact
 * number dials it. When the screen was opened by "tid" and the load succeeded, leaving returns
 * result code 7 with "tid" and "isread".
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.entity.UserInfo;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.FeedbackService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

public class FeedBackDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	private Button btnBack;
	private LinearLayout layout_shopcontent;
	private TextView textShopContent,txtContent,lblName,lblMobile;
	private FeedbackResp feedbackResp;
	private String tid;
	private boolean isread = false;
	private MessageCenterService service;
	private FeedbackService feedbackService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_details_activity);

		prepareView();
		initData();
	}

	private void initData() {
		tid = getIntent().getStringExtra("tid");
		// Either path must set feedbackResp before prepareData can render anything.
		if(tid != null){
			getDetailinfoMsgCenter();
		}else{
		// Without a "feedback" extra, feedbackResp stays null: prepareData then does nothing, but
		// the read mark below dereferences it and throws.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.feedbackResp = (FeedbackResp) bundle
					.getSerializable("feedback");
		}
		prepareData();
		MessageCenterReadHelper.setisRead(this, feedbackResp.getId(),"7");
		}
	}

	private void prepareView() {
		lblName = (TextView) findViewById(R.id.txt_contact_person);
		lblMobile  = (TextView)findViewById(R.id.txt_mobile);
		 lblMobile.setOnClickListener(this);
		txtContent = (TextView) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		layout_shopcontent = (LinearLayout)findViewById(R.id.layout_shopcontent);
		textShopContent = (TextView)findViewById(R.id.txt_shopcontent);
	}

	private void prepareData() {
		if (feedbackResp != null) {
			UserInfo userInfo = feedbackResp.getUserinfo();
			// Example: login "abc" with real name "Xyz" gives "abc(Xyz) <time>". With no userinfo
			// the name is empty, so the label starts with a space before the time.
			String nameString = userInfo != null ? userInfo.getLoginname() : "";
			if (userInfo != null
					&& StringUtils.isNotEmpty(userInfo.getRealname())) {
				nameString += "(" + userInfo.getRealname() + ")";
			}
			String dateTime = DateUtils.phpToTimeString(feedbackResp
					.getCreationtime());
			lblName.setText(nameString + " " + dateTime);
			lblMobile.setText(feedbackResp.getContact());
			txtContent.setText(feedbackResp.getContent());
			// The reply block is shown only for a non-null, non-empty reply and is set to GONE
			// otherwise.
			if(feedbackResp.getReplycontent() != null && feedbackResp.getReplycontent().length()>0){
				layout_shopcontent.setVisibility(View.VISIBLE);
				textShopContent.setText(feedbackResp.getReplycontent());
			}else{
				layout_shopcontent.setVisibility(View.GONE);
			}
		}
	}
	private void getDetailinfoMsgCenter(){
		if (feedbackService == null) {
			feedbackService = new FeedbackService(getApplicationContext());
		}
		
		showLoading(getResources().getString(R.string.loading));
		feedbackService.DetailinfoMsgCenter(tid,new GetOneRecordListener<FeedbackResp>() {
					@Override
					public void onFinish(FeedbackResp data) {
						hideLoading();
						// Null data leaves the views empty and isread false, so leaving returns no
						// code 7 result.
						if(data!=null){
		                   isread = true;
		                   feedbackResp = data;
		                   prepareData();
						}
						}
					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
						// A failed load closes the screen right after the toast.
						finish();			   
					}
				});

	}
    private void callMember(){
		   // Does nothing until feedbackResp is set, for example while the "tid" load is still
		   // pending.
		   if (feedbackResp != null) {
				String mobile = feedbackResp.getContact();
				if (StringUtils.isEmpty(mobile)) {
					ToastHelper.showMsg(this,getResources().getString(R.string.book_info_no_mobile) ,
							false);
				} else {
					PhoneCallHelper.makePhoneCall(mobile, this);
				}
		   }
	   }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			 // Result code 7 with "tid" and "isread" is set only when the screen was opened by tid
			 // and the load succeeded.
			 if(tid != null && isread){
				 Intent intent = new Intent();
					intent.putExtra("tid", tid);
					intent.putExtra("isread", isread);
					setResult(7, intent);
			 }
			onBackPressed();
			
			break;
		case R.id.txt_mobile://打电话
			callMember();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests of each service that was created.
		if (service != null) {
			service.cancel();
		}
		if (feedbackService != null) {
			feedbackService.cancel();

		}
	
	}
	@Override
	void backClicked() {
		// Same result rule as the back button in onClick.
		if(tid != null && isread){
			 Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				setResult(7, intent);
		 }
		// While loading is shown, back only hides the indicator; otherwise it sets the inherited
		// isBackAllowed flag.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
	@Override
	void reloadData() {
		
	}
	
}
