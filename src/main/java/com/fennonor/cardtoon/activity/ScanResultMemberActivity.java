/*
 * Shows a shop whose membership card was reached by scanning, and lets the user join it. The shop
 * and its card come either as the Serializable extras "biz" and "bizCard", or are fetched by "bid"
 * through TransactionService. The fetch callback stores both and re-runs prepareData to fill the
 * labels. Joining needs bizCard, asks for confirmation, then calls addCard and returns RESULT_OK
 * or RESULT_CANCELED to the caller. While a request runs, back cancels it instead of leaving.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.TransactionBizCardResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫描分享会员卡
 */
public class ScanResultMemberActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ScanResultMemberActivity";

	private Button btnCancel;
	private Button btnConfirm;
	
	private TextView lblName;
	private TextView lblTel;
	private TextView lblAddr;
	private TextView lblRank;
	
	private TransactionService transactionService;
	
	private TransactionBizCardResp bizCard;
	private TransactionBizInfoResp biz;
	
	/**
	 * Taken from the "cid" extra and only passed on to addCard, possibly null.
	 */
	private String cid;
	private String bid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_member_activity);
		init();
		prepareView();
		prepareData();
	}
	
	private void init(){
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		// The transaction screen passes only the shop id "bid"; the shop is then looked up here.
		bid = intent.getStringExtra("bid");
		biz = (TransactionBizInfoResp) intent.getSerializableExtra("biz");
		bizCard = (TransactionBizCardResp)intent.getSerializableExtra("bizCard");
	}
	
	private void prepareView(){
		btnCancel = (Button) findViewById(R.id.btn_back);
		btnCancel.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		
		lblName = (TextView)findViewById(R.id.lbl_name);
		lblTel=(TextView)findViewById(R.id.lbl_tel);
		lblAddr=(TextView)findViewById(R.id.lbl_addr);
		lblRank=(TextView)findViewById(R.id.lbl_rank);
	}
	
	private void prepareData(){
		// A fetch happens only when no shop object was passed in. It is asynchronous, so on this
		// first pass the labels stay empty, and they are filled when onFinish calls back into this
		// method with biz set.
		if(biz == null && bid != null){
			getBizInfo(bid);
		}
		if(biz != null){
			lblName.setText(biz.getName());
			lblTel.setText(biz.getTel());
			lblAddr.setText(biz.getAddress());
			lblRank.setText(biz.getRankname());
		}
	}
	
	private void getBizInfo(String bid){
		if(transactionService == null){
			transactionService = new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getBizInfo(bid, new GetMultilParamsListener() {
			
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				// The response holds values by position: index 0 is the shop and index 2 its card,
				// and index 1 is not used here.
				biz = (TransactionBizInfoResp) params[0];
				bizCard = (TransactionBizCardResp) params[2];
				prepareData();
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultMemberActivity.this, Message, true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving by this button reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			addMemberCard();
			break;
		}
	}
	
	private void addMemberCard(){
		// If bizCard was neither passed in nor fetched yet, pressing join does nothing.
		if(bizCard != null){
			// The ids come from bizCard, not from the bid extra, and are final so the dialog
			// callback can capture them.
			final String bid = bizCard.getBid();
			final String cardid = bizCard.getCardid();
			
			Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.recommend_card_are_you_sure_add))
				.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// The analytics event is recorded as soon as the user confirms, before the
						// request's outcome is known.
						MobclickAgent.onEvent(getApplicationContext(), "addCard","二维码扫描加会员卡");
						if(transactionService == null){
							transactionService = new TransactionService(getApplicationContext());
						}
						showLoading(getResources().getString(R.string.txt_being_processed));
						transactionService.addCard(cardid, bid, cid, new PostRecordResponseListener() {
							
							@Override
							public void onFinish(String succString) {
								// Both outcomes close the screen, and only the result code tells
								// the caller whether the card was added.
								hideLoading();
								ToastHelper.showMsg(ScanResultMemberActivity.this, succString, true);
								ScanResultMemberActivity.this.setResult(RESULT_OK);
								ScanResultMemberActivity.this.finish();
							}
							
							@Override
							public void onFailed(String failString) {
								hideLoading();
								ToastHelper.showMsg(ScanResultMemberActivity.this, failString, true);
								ScanResultMemberActivity.this.setResult(RESULT_CANCELED);
								ScanResultMemberActivity.this.finish();
							}
						});
					}
				})
			.setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int arg1) {
					dialogInterface.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	@Override
	void reloadData() {
		
	}

	@Override
	void backClicked() {
		// While the loading indicator shows, back only hides it and cancels the pending request,
		// and the screen stays open. Otherwise back sets the inherited isBackAllowed flag and a
		// RESULT_CANCELED result.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(transactionService != null){
				transactionService.cancel();
			}
		}else{
			isBackAllowed = true;
			ScanResultMemberActivity.this.setResult(RESULT_CANCELED);
		}
	}
	
}
