/*
 * Shows the details of one point record, either fetched from MessageCenterService when the intent
 * carries "tid" (the notification path) or taken from the record and shop name passed in by the
 * list screen. Both paths end in prepareData, which writes the record into views that prepareView
 * has already looked up, so prepareView must run first. isread becomes true only after a fetch by
 * tid succeeds. When it is true, leaving the screen returns result code 11 with tid and isread;
 * otherwise it returns RESULT_CANCELED.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.PointConsumeListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.cardtoon.activity.R;

public class PointConsumeRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PointConsumeRecordDetailActivity";


	private MessageCenterService messageCenterService;
	private String tid;
	private Button btnBack;
	private TextView tv_consume_title;
	private TextView txtTransactionId;
	private TextView txtTransactionTime;
	private TextView txtTransactionStatus;
	private TextView txt_shop_name;
	private TextView txt_amount;
	private TextView is_expense_txt;
	private TransactionService transactionService;
	/**
	 * an instance of the tran from previous page,might be null from notification
	 * */

	private PointConsumeListResp pointConsumeListResp;
	private String shop_name;
	
	/**
	 * Set only when the tid fetch returns a record; together with a non-null tid, it selects
	 * result code 11 on leaving.
	 */
	private boolean isread = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record_details_activity);
		prepareView();
		// initData may call prepareData at once on the list path, so the views must already be
		// looked up.
		initData();
	}

	private void initData() {
		Intent intent = this.getIntent();
		tid = intent.getStringExtra("tid");
		// The presence of "tid" alone chooses the path: with it the record is fetched; without it
		// the record and shop name come from the extras.
		if (tid != null) {// from notification
			messagePointsDetail();
		} else {// from the record list
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				pointConsumeListResp = (PointConsumeListResp) bundle.getSerializable("pointConsumeListResp");
			}
			shop_name = intent.getStringExtra("shop_name");
			prepareData();
			 // The list path marks the record as read by its clientpointsid, using code "11" when
			 // cptypes is "1" and "12" for any other value.
			 if("1".equalsIgnoreCase(pointConsumeListResp.getCptypes())){
				 MessageCenterReadHelper.setisRead(this, pointConsumeListResp.getClientpointsid(),"11");
			 }else{
				 MessageCenterReadHelper.setisRead(this, pointConsumeListResp.getClientpointsid(),"12");
			 }
		}
	}

	private void prepareView() {
		tv_consume_title = (TextView) findViewById(R.id.tv_consume_title);

		txtTransactionId = (TextView) findViewById(R.id.transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.transaction_status);
		txt_shop_name = (TextView) findViewById(R.id.biz_name);
		txt_amount = (TextView) findViewById(R.id.member_details_expense);
		is_expense_txt = (TextView) findViewById(R.id.is_expense_txt);
		

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		

	}

	/**
	 * get one transaction rec by tid;
	 */
	private void messagePointsDetail() {
		if (messageCenterService == null) {
			messageCenterService = new MessageCenterService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading));
		messageCenterService.messagePointsDetail(tid, new GetOneRecordListener<PointConsumeListResp>() {
			@Override
			public void onFinish(PointConsumeListResp data) {
				hideLoading();
				if (data != null) {
					pointConsumeListResp = data;
					isread = true;
					// On this path the shop name comes from the fetched record, not from an extra.
					shop_name = pointConsumeListResp.getName();
					prepareData();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure, prepareData is not called, so the title and all fields stay unset.
				ToastHelper.showMsg(getApplicationContext(), Message,false);
			}
		});
	}

	private void prepareData() {
		//status：100: cancelled
		tv_consume_title.setText(getResources().getString(R.string.consume_point_record_detail_title));
		if (pointConsumeListResp != null) {
			String dateTime = DateUtils.phpToString(pointConsumeListResp.getCreationtime(), DateUtils.DATE_FORMAT_TIME);

			txt_shop_name.setText(shop_name);
			txt_amount.setText(pointConsumeListResp.getPoints());
			// cptypes "1" or "2" picks the first label, but any subtype other than "4" then
			// replaces it with the gain label. For example, cptypes "2" with subtype "1" shows the
			// gain text, not the consume text.
			if("1".equalsIgnoreCase(pointConsumeListResp.getCptypes())){
				is_expense_txt.setText(getResources().getString(R.string.recharge_point_txt));
			}else if("2".equalsIgnoreCase(pointConsumeListResp.getCptypes())){
				is_expense_txt.setText(getResources().getString(R.string.consume_point_txt));
			}
			if(!"4".equalsIgnoreCase(pointConsumeListResp.getSubtype())){
				is_expense_txt.setText(getResources().getString(R.string.gain_point_txt));
			}

			txtTransactionId.setText(pointConsumeListResp.getClientpointsid());
			txtTransactionTime.setText(dateTime);
			// Status "100" shows the cancelled text in red; any other status shows the completed
			// text.
			if (pointConsumeListResp.getStatus().equalsIgnoreCase("100")) {
				txtTransactionStatus.setTextColor(Color.RED);
				txtTransactionStatus
						.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_cancel));
			} else {
				txtTransactionStatus
						.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_completed));
			}
		}
	}

	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Sets the same result as backClicked, so the caller sees identical data from either
			// way of leaving.
			if(isread && tid != null){
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				setResult(11, intent);
			}else{
				setResult(RESULT_CANCELED);
			}
			onBackPressed();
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
		if(isread && tid != null){
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			setResult(11, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		// The result is set before this check, so a back press that only cancels a pending fetch
		// still leaves RESULT_CANCELED in place; isBackAllowed is set only when no load is
		// showing.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (messageCenterService != null)
				messageCenterService.cancel();
		} else {
			isBackAllowed = true;
		}
	}
}
