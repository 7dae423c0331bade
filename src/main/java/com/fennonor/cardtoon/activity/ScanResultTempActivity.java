/*
 * Shows a temporary member's card beside the user's existing card for the same shop, and lets the
 * user take the temporary card over. The "bid" and "tcid" extras must both be non-empty for
 * prepareData to fetch the member info through TransactionService. The callback stores the
 * temporary card, the temporary member and the existing card, and UpdateTemp shows the new values
 * beside the old ones. Joining uses the ids from the fetched member, confirms in a dialog and
 * calls transferCard, finishing with RESULT_OK or RESULT_CANCELED.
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

import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionTempResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

/**
 * 扫描二维码，转移会员卡
 */
public class ScanResultTempActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ScanResultTempActivity";

	private Button btnCancel;
	private Button btnConfirm;
	
	private TextView lblName;
	private TextView lblNewPoints;
	private TextView lblNewDiscounts;
	private TextView lblNewAmount;
	private TextView lblPoints;
	private TextView lblDiscounts;
	private TextView lblAmount;
	
	private TransactionService transactionService;
	
	private String bid;
	/**
	 * Id of the temporary card, read from the "tcid" extra and used only for the initial fetch.
	 */
	private String tcid;
	private TransactionCardInfoResp card;
	private TransactionCardInfoResp tempCard;
	/**
	 * Set only by a successful fetch; transferCard does nothing while it is null.
	 */
	private TransactionTempResp tempMember;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_temp_activity);
		init();
		prepareView();
		prepareData();
	}
	
	private void init(){
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		tcid = intent.getStringExtra("tcid");
	}
	
	private void prepareView(){
		btnCancel = (Button) findViewById(R.id.btn_back);
		btnCancel.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		
		lblName = (TextView)findViewById(R.id.lbl_tempname);
		
		lblNewPoints = (TextView)findViewById(R.id.lbl_newpoints);
		lblNewAmount = (TextView)findViewById(R.id.lbl_newamounts);
		lblNewDiscounts = (TextView)findViewById(R.id.lbl_newdiscounts);
		
		lblDiscounts = (TextView)findViewById(R.id.lbl_discounts);
		lblPoints = (TextView)findViewById(R.id.lbl_points);
		lblAmount = (TextView)findViewById(R.id.lbl_amounts);
		
	}
	
	private void prepareData(){
		// If either id is null or empty nothing is fetched. The labels then keep their layout
		// defaults, and join does nothing because tempMember stays null.
		if(!(bid == null || bid.length()==0
				||tcid == null || tcid.length()==0)){
			getTempMemberInfo(bid, tcid);
		}
	}
	
	public void UpdateTemp(TransactionCardInfoResp oldCard,TransactionCardInfoResp tempCard,TransactionTempResp tempResp){
		// Needs both the temporary card and its member, or nothing is shown. The existing card is
		// optional, and when it is null only the new-value labels are filled.
		if(tempCard!=null && tempResp!=null){
			Log.e(TAG, tempCard.getCardname());
			lblName.setText(tempResp.getMembername());
			
			lblNewAmount.setText(tempCard.getAmounts());
			lblNewDiscounts.setText(tempCard.getDiscounts());
			lblNewPoints.setText(tempCard.getPoints());
			
			if(oldCard !=null){
				lblDiscounts.setText(oldCard.getDiscounts());
				lblPoints.setText(oldCard.getPoints());
				lblAmount.setText(oldCard.getAmounts());
			}
		}
	}
	
	/**
	 * Creates the shared service lazily, shows the loading indicator, and requests the temporary
	 * member for the shop and card ids.
	 */
	private void getTempMemberInfo(String bid, String tcid){
		if(transactionService == null){
			transactionService = new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(
				R.string.txt_being_processed));
		transactionService.getTempMemberInfo(bid, tcid, new GetMultilParamsListener() {
			
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "get temp member suc");
				// The response holds values by position: index 0 is the temporary card, index 1
				// the temporary member and index 2 the user's existing card.
				tempCard = (TransactionCardInfoResp) params[0];
				tempMember = (TransactionTempResp) params[1];
				card = (TransactionCardInfoResp) params[2];
				UpdateTemp(card, tempCard, tempMember);
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTempActivity.this, Message, true);
			}
		});
	}
	
	private void transferCard(){
		if(tempMember != null){
			// The ids come from the fetched member rather than the Intent, and are final so the
			// dialog callback can capture them.
			final String bid = tempMember.getBid();
			final String tcid = tempMember.getTcid();
			
			Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.scan_are_you_sure_get_card))
				.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(transactionService == null){
							transactionService = new TransactionService(getApplicationContext());
						}
						showLoading(getResources().getString(R.string.txt_being_processed));
						transactionService.transferCard(bid, tcid, new PostRecordResponseListener() {
							
							@Override
							public void onFinish(String succString) {
								// Both outcomes close the screen, and only the result code tells
								// the caller whether the transfer succeeded.
								hideLoading();
								ToastHelper.showMsg(ScanResultTempActivity.this, succString, true);
								ScanResultTempActivity.this.setResult(RESULT_OK);
								ScanResultTempActivity.this.finish();
							}
							
							@Override
							public void onFailed(String failString) {
								hideLoading();
								ToastHelper.showMsg(ScanResultTempActivity.this, failString, true);
								ScanResultTempActivity.this.setResult(RESULT_CANCELED);
								ScanResultTempActivity.this.finish();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving by this button reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			transferCard();
			break;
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
			ScanResultTempActivity.this.setResult(RESULT_CANCELED);
		}
	}
	
}
