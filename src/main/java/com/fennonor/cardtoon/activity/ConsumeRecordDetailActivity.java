/*
 * Shows the details of one transaction, taken either from the server by the "tid" extra or from a
 * serialized ConsumeListResp passed in the extras. Both paths end in prepareData, which fills the
 * views from the shared consumeListResp field. A remote load sets isread, and the back paths then
 * return result code 1 with the tid, so the caller can mark it read. A confirmed delete also
 * returns result code 1 with the tid and finishes. The services are created lazily and cancelled
 * in onDestroy.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.ConsumeListResp;
import com.fennonor.app.entity.MessageDetailsResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.MessageCenterReadHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

public class ConsumeRecordDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ConsumeRecordDetailActivity" ;
		
	private Button btnBack,btn_receipt;
	private TextView rechage_amount;
	private TextView txtTransactionId;
	private TextView txtTransactionTime; 
	private TextView txtTransactionStatus;
	private TextView tv_consume_title;
	private Button btn_transaction_del;
	private TextView biz_name;
	
	private LinearLayout app_layout;
	private TextView txt_app_details;
	
	private TransactionService transactionService;
	
	private ConsumeListResp consumeListResp;
	private CardService cardService;
	
	private MessageCenterService service;
	
	/**
	 * Replaced by the intent extra in initData, so it can be null when no "tid" extra was sent.
	 */
	private String tid="";
	/**
	 * Becomes true only after a successful remote load, and only then do the back paths put tid
	 * and isread in the result.
	 */
	private boolean isread = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record_details_activity);
		prepareView();
		initData();
	}
	
	/**
	 * A non-empty "tid" takes the remote path. Otherwise the serialized record is shown directly
	 * and marked read locally with type "2". With no extras at all, nothing is filled in.
	 */
	private void initData(){
		Intent intent = getIntent();
		
		tid=intent.getStringExtra("tid");
		if(StringUtils.isNotEmpty(tid)){
			getTrsinfo();
		}else{
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				consumeListResp = (ConsumeListResp)bundle.getSerializable("consumeListResp");
				prepareData();
				MessageCenterReadHelper.setisRead(this, consumeListResp.getTid(), "2");
			}
			
		}
	}
	
	private void prepareView(){
		btn_receipt= (Button)findViewById(R.id.btn_receipt);
		btn_receipt.setOnClickListener(this);
		
		tv_consume_title=(TextView)findViewById(R.id.tv_consume_title);
		txtTransactionId = (TextView)findViewById(R.id.transaction_id);
		txtTransactionTime = (TextView)findViewById(R.id.transaction_time);
		txtTransactionStatus = (TextView)findViewById(R.id.transaction_status);
		btn_transaction_del = (Button)findViewById(R.id.btn_transaction_del);
		btn_transaction_del.setOnClickListener(this);
		app_layout=(LinearLayout)findViewById(R.id.app_layout);
		txt_app_details=(TextView)findViewById(R.id.txt_app_details);
		btn_transaction_del.setVisibility(View.GONE);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		rechage_amount = (TextView)findViewById(R.id.member_details_expense);
		biz_name=(TextView)findViewById(R.id.biz_name);
	}
	//从新加载数据
	@Override
	void reloadData() {
	}

	//加载交易信息
	private void getTrsinfo(){
		// One MessageCenterService is kept per activity, so onDestroy and backClicked can cancel
		// its pending request.
		if(service == null){
			service=new MessageCenterService(getApplicationContext());
		}
		
		showLoading(getResources().getString(R.string.loading));
		service.getTrsinfo(tid, new GetOneRecordListener<MessageDetailsResp>() {
			
			@Override
			public void onFinish(MessageDetailsResp data) {
				hideLoading();
				// A null response only hides the loading indicator and leaves the views empty.
				if(data!=null){
					isread=true;
					btn_transaction_del.setVisibility(View.GONE);
					if(consumeListResp==null){
						// Only the fields shown here are copied from the response; the item list
						// is not, so prepareData's app section depends on whatever consumeListResp
						// already held.
						consumeListResp = new ConsumeListResp();
					}
					consumeListResp.setTnum(data.getTnum());
					consumeListResp.setCreationtime(data.getCreationtime());
					consumeListResp.setTstatus(data.getTstatus());
					consumeListResp.setTmemo(data.getTmemo());
					consumeListResp.setContent(data.getContent());
					consumeListResp.setName(data.getName());
					consumeListResp.setAmount(data.getAmount());
					consumeListResp.setReceipt(data.getReceipt());
					prepareData();
				}
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(),Message, false);
			}
		});
	}
	
	//加载数据
	private void prepareData(){
		// The title is set even when consumeListResp is null, so the screen never shows the
		// layout's default title.
		tv_consume_title.setText(getResources().getString(R.string.consume_record_details_activity_recharge));
		if(consumeListResp!=null){
			String dateTime = DateUtils.phpToString(consumeListResp.getCreationtime(),DateUtils.DATE_FORMAT_TIME);
			
			biz_name.setText(consumeListResp.getName());
			txtTransactionId.setText(consumeListResp.getTnum());
			txtTransactionTime.setText(dateTime);
			
			rechage_amount.setText(consumeListResp.getAmount());
			
			// A status of "100" (any letter case) shows the cancelled text in red; any other
			// value, such as "1", shows the completed text in the default colour.
			if(consumeListResp.getTstatus().equalsIgnoreCase("100")){
				txtTransactionStatus.setTextColor(Color.RED);
				txtTransactionStatus.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_cancel));
			}else{
				txtTransactionStatus.setText(getResources().getString(R.string.consume_record_details_activity_transaction_has_been_completed));
			}
			//如果商家的应用有显示，则显示商家应用
			if(StringUtils.isNotEmpty(consumeListResp.getItemlist())){
				app_layout.setVisibility(View.VISIBLE);
				txt_app_details.setText(consumeListResp.getItemlist());
			}else{
				app_layout.setVisibility(View.GONE);
			}
			
			if(StringUtils.isNotEmpty(consumeListResp.getReceipt())){
				btn_receipt.setVisibility(View.VISIBLE);
				
			}else{
				btn_receipt.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Reports result 1 with tid and isread only for a remotely loaded record; a record
			// passed in from a list returns RESULT_CANCELED.
			if(isread&&tid!=null){
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				setResult(1, intent);
			}else{
				setResult(RESULT_CANCELED);
			}
			onBackPressed();
			break;
		case R.id.btn_receipt:
			openWebsite(consumeListResp.getReceipt());
			break;
		case R.id.btn_transaction_del:
			delTrasactionDialog();
			break;
		}

	}
	
	//打开小票网页
		private void openWebsite(String addr){
			String title = getResources().getString(R.string.receipt);
			if (!StringUtils.isEmpty(addr)) {
				String str=addr;
				if (!addr.contains("http://") && !addr.contains("https://")) {
					str="http://"+str;
				}
		        Intent intent1 = new Intent(this, SettingPolicyActivity.class);
		        intent1.putExtra("addr", str);
		        intent1.putExtra("title", title);
				intent1.putExtra("isshop", "true");
		        startActivity(intent1);
			}
		}
	
	
	//对话框提示是否删除交易
	private void delTrasactionDialog(){
		// Confirming with the neutral button deletes the record for the current tid; the negative
		// button has no listener and just closes the dialog.
		AlertDialog builder = new AlertDialog.Builder(this)
				.setTitle("是否删除？")
				.setNeutralButton(getResources().getString(R.string.phone_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								delConsumeRecord(tid);
							}
						})
				.setNegativeButton(getResources().getString(R.string.phone_cancel), null)
				.create();
		builder.show();
	}
	
	/**
	 * 删除交易记录
	 * @param tid
	 */
	private void delConsumeRecord(final String tid){
		// One CardService is created lazily and reused, so onDestroy and backClicked can cancel
		// its request.
		if(cardService==null){
			cardService = new CardService(getApplicationContext());
		}
		
		showLoading(getResources().getString(R.string.begin_delete));
		cardService.removeConsumeRecord(tid, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				// A successful delete returns result 1 with only the tid (no "isread" extra) and
				// closes the screen. A failure keeps the screen open and shows the server's
				// message.
				Intent intent=new Intent();
				intent.putExtra("tid", tid);
				setResult(1, intent);
				Toast.makeText(ConsumeRecordDetailActivity.this,succString , Toast.LENGTH_SHORT).show();
				finish();
				
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(ConsumeRecordDetailActivity.this,failString , Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests only on services that were actually created.
		if(service!=null){
			service.cancel();
		}
		if(transactionService!=null){
			transactionService.cancel();
		}
		if(cardService!=null){
			cardService.cancel();
		}
	}

	
	@Override
	void backClicked() {
		// Sets the same result as the back button when the record was loaded remotely.
		if(isread&&tid!=null){
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			setResult(1, intent);
		}
		// While a request is running, a back press hides the indicator and cancels pending calls
		// instead of setting isBackAllowed. A later back press then sets it.
		if (isShowingLoading()) { 
        	Log.e(TAG, "hideLoading");
        	hideLoading();
        	if (transactionService != null) {
        		transactionService.cancel();
        	}
        	if (service != null) {
        		service.cancel();
        	}
        	if (cardService != null) {
        		cardService.cancel();
        	}
        } else {
        	isBackAllowed = true;
        	
        }
		
	}
}
