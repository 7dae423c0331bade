/*
 * Loads one transaction from a scanned transaction number or QR code, shows its business,
 * member-card and amount details, and lets the user confirm it. The "tnum" extra is used if
 * present, otherwise "Code". Either lookup returns three positional results that are stored in
 * shared fields. If the member card is missing, the member screen is opened first, and the lookup
 * is repeated when it returns RESULT_OK. The isAddCard flag, set on that detour, decides whether
 * each exit reports RESULT_OK or RESULT_CANCELED.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionDataResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class ScanResultTransactionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ScanResultTransactionActivity";
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1 = 1;//打开返回会员界面
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2 = 2;//打开返回会员界面
	/**
	 * Read from the "isTransaction" extra (default true) and passed unchanged to both the tnum
	 * lookup and the confirm call.
	 */
	private boolean isTransaction=true;//是否是交易界面
	private String tnum;
	private String Code;
	/**
	 * Becomes true once the member screen has been opened. From then on, every exit (back button,
	 * system back, confirm success or failure) reports RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean isAddCard=false;
	private Button btnCancel;
	private Button btnConfirm;
	private TransactionService transactionService;
	/**
	 * Filled by the lookup callbacks. While it is null, the confirm button does nothing.
	 */
	private TransactionDataResp transaction;
	private TransactionBizInfoResp biz;
	private TransactionCardInfoResp card;
	private TextView lblName,lblType,lblMoney,lblDiscounts,lblPoints,lblAmount,lblMemo;
	LocalBroadcastManager mLocalBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_transaction_activity);
		// init must run before prepareData because it supplies tnum and Code. prepareView must run
		// first so UpdateTransaction has labels to fill.
		init();
		
		prepareView();
		
		prepareData();
	}
	private void init() {
		Intent in=getIntent();
		tnum=in.getStringExtra("tnum");
		Code=in.getStringExtra("Code");
		isTransaction=in.getBooleanExtra("isTransaction", true);
	}
	private void prepareView() {
		btnCancel=(Button)findViewById(R.id.btn_back);
		btnCancel.setOnClickListener(this);
		btnConfirm=(Button)findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName=(TextView)findViewById(R.id.lbl_name);
		lblType=(TextView)findViewById(R.id.lbl_type);
		lblMoney=(TextView)findViewById(R.id.lbl_money);
		lblDiscounts=(TextView)findViewById(R.id.lbl_discounts);
		lblPoints=(TextView)findViewById(R.id.lbl_points);
		lblAmount=(TextView)findViewById(R.id.lbl_amounts);
		lblMemo=(TextView)findViewById(R.id.lbl_memo);
	}
	private void prepareData(){
		// A non-empty tnum wins over Code. If both are null or empty, nothing is loaded and
		// confirm stays inert.
		if(null != tnum && tnum.length()>0){
			getTransactionInfo(tnum);
		}else if(Code!=null&&Code.length()>0){
			getQRCodeModeInfo(Code);
		}
	}	
	private void getTransactionInfo(final String tnum){
		// Created on first use and then reused, so backClicked can cancel whichever request is
		// pending.
		if(transactionService==null)
			transactionService=new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTransactionInfo(tnum, isTransaction, new GetMultilParamsListener() {
			
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params"+params.length);
				// Results are positional: index 0 is the business, 1 the card, 2 the transaction.
				// The casts depend on that order.
				biz=(TransactionBizInfoResp) params[0];
				card=(TransactionCardInfoResp) params[1];
				transaction=(TransactionDataResp) params[2];
				if(card==null){//会员不存在说明是新会员
					Intent intent = new Intent(ScanResultTransactionActivity.this,ScanResultMemberActivity.class); 
					intent.putExtra("bid", biz.getBid());
					// Request code 1 tells onActivityResult to reload by tnum.
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1);
					isAddCard=true;
				}else{
					UpdateTransaction(biz, card, transaction);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});
	}
	private void getQRCodeModeInfo(final String Code){
		if(transactionService==null)
			transactionService=new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getQRCodeModeInfo(Code, new GetMultilParamsListener() {
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				Log.e(TAG, "params"+params.length);
				biz=(TransactionBizInfoResp) params[0];
				card=(TransactionCardInfoResp) params[1];
				transaction=(TransactionDataResp) params[2];
				if(card==null){//会员不存在说明是新会员
					Intent intent = new Intent(ScanResultTransactionActivity.this,ScanResultMemberActivity.class); 
					intent.putExtra("bid", biz.getBid());
					// Request code 2 tells onActivityResult to reload by Code.
					startActivityForResult(intent, INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2);
					isAddCard=true;
				}else{
					UpdateTransaction(biz, card, transaction);
				}
			}
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(ScanResultTransactionActivity.this, Message, true);
			}
		});
	}
	private void confrimTransaction(){
		// Taken from the loaded transaction, not the tnum field, so the QR-code path, where the
		// tnum field may be empty, can also be confirmed.
		final String tnum=transaction.getTnum();
		Dialog dialog = new AlertDialog.Builder(this)
		.setMessage(
				getResources()
						.getString(R.string.scan_close_the_deal))
		.setTitle(
				getResources()
						.getString(
								R.string.discount_coupon_details_activity_remind))
		.setPositiveButton(
				getResources().getString(
						R.string.btn_Ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface arg0,
							int arg1) {
						if(transactionService==null)
							transactionService=new TransactionService(getApplicationContext());
						showLoading(getResources().getString(
								R.string.txt_being_processed));

						// Success and failure both show the server text, set the result from
						// isAddCard and close the screen. A failed confirm is not retried here.
						transactionService.confrimTransaction(tnum,isTransaction, new PostRecordResponseListener() {
							@Override
							public void onFinish(String s) {
								hideLoading();
								ToastHelper.showMsg(ScanResultTransactionActivity.this, s, true);
								if(isAddCard){
									setResult(RESULT_OK);
								}else{
									setResult(RESULT_CANCELED);
								}
								finish();
							}
							@Override
							public void onFailed(String s) {
								hideLoading();
								ToastHelper.showMsg(ScanResultTransactionActivity.this, s, true);
								if(isAddCard){
									setResult(RESULT_OK);
								}else{
									setResult(RESULT_CANCELED);
								}
								finish();
							}
						});
					}
				})
		.setNegativeButton(
				getResources().getString(
						R.string.btn_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialogInterface,
							int arg1) {
						dialogInterface.dismiss();
					}
				}).create();
		
		dialog.show();
	}
	public void UpdateTransaction(TransactionBizInfoResp bizInfoResp,TransactionCardInfoResp cardInfoResp,TransactionDataResp transactionDataResp){
		// If any of the three parts is null, the labels keep their previous text.
		if(bizInfoResp!=null&&cardInfoResp!=null&&transactionDataResp!=null){
			lblName.setText(bizInfoResp.getName());
			String subType=transactionDataResp.getSubtype();
			Log.e(subType, subType);
			// Subtype "1" and "2" show the amount under different labels. Any other value, for
			// example "3", shows the point label with getPoints instead.
			if(subType.equalsIgnoreCase("1")){
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_cash));
				lblMoney.setText(transactionDataResp.getAmount());
			}else if(subType.equalsIgnoreCase("2")){
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_amount));
				lblMoney.setText(transactionDataResp.getAmount());
			}else{
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_point));
				lblMoney.setText(transactionDataResp.getPoints());
			}
			lblMemo.setText(transactionDataResp.getTmemo());
			// These three come from the member card, not the transaction.
			lblDiscounts.setText(cardInfoResp.getDiscounts());
			lblPoints.setText(cardInfoResp.getPoints());
			lblAmount.setText(cardInfoResp.getAmounts());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// <返回
			if(isAddCard){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btn_join:
			// Confirm is ignored until a lookup has returned a transaction.
			if(transaction!=null){
				confrimTransaction();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled member screen leaves the page as it is and does not repeat the lookup.
		if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1) {
			if (resultCode == RESULT_OK) {
				if(null != tnum && tnum.length()>0){
					getTransactionInfo(tnum);
				}
			}
		}else if(requestCode==INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2){
			if (resultCode == RESULT_OK) {
				if(Code!=null&&Code.length()>0){
					getQRCodeModeInfo(Code);
				}
			}
		}
		
	}
	@Override
	void reloadData() {
	}
	@Override
	void backClicked() {
		// While a request is pending, back only hides the loader and cancels the request.
		// isBackAllowed is not set in this branch.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}

		} else {
			// Allows the back press and sets the same result the on-screen back button would.
			isBackAllowed = true;
			if(isAddCard){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
		}
	}
}
