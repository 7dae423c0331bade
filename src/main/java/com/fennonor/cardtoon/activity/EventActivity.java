/*
 * Shows one event message and lets the user answer whether they will take part. The message comes
 * either from the server, when the intent holds "tid", or from a serialized "resp" extra, and both
 * paths end in setData, which fills the text, date, is_join and id. The confirm button posts "1"
 * at once, while the decline button posts "0" only after a confirmation dialog. Both answers go
 * through sendEnent, which refreshes the status label and returns RESULT_OK with "is_join". If the
 * screen was opened by "tid", loaded and nothing was sent, leaving it returns result code 9 with
 * "tid" and "isread" instead.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.EventService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.MessagePopularizeService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class EventActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button eventConfirm;
	private Button eventNotJoin;
	private TextView txtEvent;
	private TextView txtEventCreationtime;
	/**
	 * Join state that drives isJoin(): "1", "3" or "0". The buttons overwrite it with "1" or "0"
	 * before sendEnent posts it as it is.
	 */
	private String is_join = "0";
	/**
	 * Event id taken from resp's info and sent with the answer; it stays empty until setData runs.
	 */
	private String id = "";
	private LinearLayout eventLayout;
	private TextView isJoin;
	private MessagePopularizeService service;
	private MessageCenterService messageCenterService;
	/**
	 * Success toast text, chosen by whichever button was pressed before sendEnent runs.
	 */
	private String succEevent = "";
	private EventService eventService;
	private String MsgId;
	/**
	 * True only after getMsg received non-null data; together with MsgId and isSent it decides
	 * whether back returns result code 9.
	 */
	private boolean isread = false;
	/**
	 * Set once the server took the answer; its RESULT_OK then stands instead of result code 9.
	 */
	private boolean isSent = false;
	private SalesPromotionListResp resp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		// Views must be bound before getIntentEvent, because the "resp" path fills them
		// synchronously.
		prepareView();
		getIntentEvent();

	}
    
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		eventConfirm = (Button) findViewById(R.id.event_confirm);
		eventConfirm.setOnClickListener(this);
		eventNotJoin = (Button) findViewById(R.id.event_notjoin);
		eventNotJoin.setOnClickListener(this);
		eventLayout = (LinearLayout) findViewById(R.id.layout);
		isJoin = (TextView) findViewById(R.id.isjoin);
		txtEvent = (TextView) findViewById(R.id.txt_event);
		txtEventCreationtime = (TextView) findViewById(R.id.txt_event_creationtime);
	}
	
    /**
     * Without "tid" the caller must supply "resp". setData and the read mark dereference it
     * directly, so a missing extra throws.
     */
    private void getIntentEvent(){
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		if(MsgId != null){
			getMsg();
		}else{
		 resp = (SalesPromotionListResp) intent.getSerializableExtra("resp");
		 setData();
		 MessageCenterReadHelper.setisRead(this, resp.getTid(), "10");
		}
    }
	private void setData(){
		txtEvent.setText(resp.getContent());
		txtEventCreationtime.setText(DateUtils.phpToTimeString(resp
				.getCreationtime()));
		is_join = resp.getMsg_extinfo().getIs_join();
		id = resp.getMsg_extinfo().getInfo().getId();
		isJoin();
		isJoinNum(0);
	}
	private void getMsg() {
		if (service == null) {
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading));
		service.getMsgInfo(MsgId, new GetOneRecordListener<SalesPromotionListResp>() {
					@Override
					public void onFinish(SalesPromotionListResp data) {
						hideLoading();
						// Null data shows nothing and leaves isread false, so leaving returns no
						// result code 9.
						if(data != null){
							resp = data;
							isread = true;
							setData();
						}
						
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});

	}
	/**
	 * 计算更新后的参与人数
	 */
	private void isJoinNum(int flag) {
		String joinme = resp.getMsg_extinfo().getInfo().getJoinmembers();
		// parseInt throws NumberFormatException if joinmembers is not a decimal integer. Example:
		// "5" with flag 1 gives "6", and "0" with flag 1 gives "1".
		int joinNum = Integer.parseInt(joinme);
		if (joinNum == 0) {
			joinme = String.valueOf(0 + flag);
		} else {
			joinme = String.valueOf(joinNum + flag);
		}
	}

	private void isJoin() {
		// Only "3" shows eventLayout; "1" and "0" hide it, and any other value leaves both views
		// as they were. After a successful send is_join is "1" or "0", so the layout ends hidden.
		if (is_join.equalsIgnoreCase("1")) {
			isJoin.setText(getResources()
					.getString(R.string.discount_coupon_details_activity_alredy_participate_in));
			eventLayout.setVisibility(View.GONE);
		} else if (is_join.equalsIgnoreCase("3")) {
			eventLayout.setVisibility(View.VISIBLE);
			isJoin.setText(getResources()
					.getString(R.string.discount_coupon_details_activity_non_participate_in));
		} else if (is_join.equalsIgnoreCase("0")) {
			eventLayout.setVisibility(View.GONE);
			isJoin.setText(getResources()
					.getString(R.string.discount_coupon_details_activity_not_participate_in));
		}
	}

	private void sendEnent() {
		if (eventService == null) {
			eventService = new EventService(getApplicationContext());
		}

		eventService.sendEvent(id, is_join, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				// Runs with the is_join value the pressed button set, so the label matches the
				// answer just posted.
				isJoin();
				isJoinNum(1);
				isSent = true;
				ToastHelper.showMsg(getApplicationContext(), succEevent,
						false);
                Intent intent = new Intent();
                intent.putExtra("is_join", is_join);
                // The answer travels back under "is_join"; isSent keeps both back handlers from
                // replacing this result with code 9.
                setResult(Activity.RESULT_OK,intent);
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			 // Result code 9 is set only when opened by "tid", the load succeeded and no answer was sent.
			 if(MsgId != null && isread && !isSent){
				 Intent intent = new Intent();
					intent.putExtra("tid", MsgId);
					intent.putExtra("isread", isread);
					setResult(9, intent);
			 }
			onBackPressed();
			
			break;
		case R.id.event_confirm:
			// Confirming posts at once, with no dialog.
			is_join = "1";
			succEevent = getResources()
					.getString(
							R.string.discount_coupon_details_activity_complate_submit_joinin);
			sendEnent();
			break;
		case R.id.event_notjoin:
			is_join = "0";
			succEevent = getResources()
					.getString(
							R.string.discount_coupon_details_activity_complate_submit_non_joinin);
			// The dialog does not block: the next line runs while it is still open, and only its
			// positive button posts the answer.
			notJoinDialog();
			isJoinNum(0);
			break;
		default:
			break;

		}

	}

	private void notJoinDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources()
								.getString(
										R.string.discount_coupon_details_activity_if_you_sure_non_joinin))
				.setTitle(
						getResources().getString(
								R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(
						getResources().getString(
								R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								sendEnent();
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.btn_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int arg1) {
								dialogInterface.dismiss();
							}
						}).create();
		dialog.show();
	}
	@Override
	void reloadData() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending work of service and messageCenterService, but only if each was created.
		if (service != null) {
			service.cancel();
		}
		if (messageCenterService != null) {
			messageCenterService.cancel();
		}

	}
	@Override
	void backClicked() {
		// Same result rule as the back button in onClick.
		if(MsgId != null && isread && !isSent){
			 Intent intent = new Intent();
				intent.putExtra("tid", MsgId);
				intent.putExtra("isread", isread);
				setResult(9, intent);
		 }
		// While loading is shown, back only hides the indicator; otherwise it sets the inherited
		// isBackAllowed flag.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
