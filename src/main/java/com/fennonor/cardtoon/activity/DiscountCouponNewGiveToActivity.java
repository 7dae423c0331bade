/*
 * Lets the user pick some of the offered SNs and give them to a mobile number. Each item tap
 * toggles a checkbox and records the SN in selectedMap by list position. Confirm validates the
 * number, joins the chosen SNs with commas and sends them through DiscountCouponService. On
 * success it may open an SMS composer using the phone and message from the reply, then drops the
 * given SNs from datas. The remaining SNs go back to the caller as the "datas" extra, either when
 * none are left or on back after a success.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fennonor.app.adapter.DiscountCouponNewGiveToSNListAdapter;
import com.fennonor.app.entity.DiscountCouponNewSnInfoResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouponNewGiveToActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "DiscountCouponNewGiveToActivity";
	private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 1;
	
	private DiscountCouponService discountCouponService;
	private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
	private DiscountCouponNewGiveToSNListAdapter adapter;
	/**
	 * Maps list position to the SN of each checked row and is shared with the adapter. It is
	 * cleared after each successful give-to, because positions shift once rows are removed.
	 */
	private HashMap<Integer,String> selectedMap;
	
	private Button btnBack;
	private Button btnEnsure;// 确认
	private ListView listview;
	private EditText et_content;


	private Button btn_contact;
	private boolean isSuccess = false;// 优惠券是否成功转赠了
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_giveto_activity);
		// getIntentData runs first because the adapter is built from datas and selectedMap.
		getIntentData();
		prepareView();
	}

	private void getIntentData() {
		datas=(ArrayList<DiscountCouponNewSnInfoResp>) getIntent().getSerializableExtra("datas");
		selectedMap=new  HashMap<Integer, String>();
	}
	
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnEnsure = (Button) findViewById(R.id.btn_ensure);
		btnEnsure.setOnClickListener(this);

		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		
		et_content=(EditText) findViewById(R.id.et_content);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new DiscountCouponNewGiveToSNListAdapter(this, datas,selectedMap);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG,"position = "+position);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
				
				DiscountCouponNewSnInfoResp selectedItem = (DiscountCouponNewSnInfoResp) listview.getItemAtPosition(position);
				// The checkbox state before the tap decides the change. A checked row becomes
				// unchecked and its entry is removed; otherwise the SN is stored under this
				// position.
				boolean isChecked = checkBox.isChecked();
				checkBox.setChecked(!isChecked);
				if(isChecked){
					selectedMap.remove(position);
				}else{
					selectedMap.put(position, selectedItem.getSn());
				}
				
				adapter.notifyDataSetChanged();
			}
		});

	}

	
	
	/**
	 * Joins the selected SNs with commas and drops the trailing comma, so two SNs A and B give
	 * "A,B". The order follows HashMap iteration, not list order. With nothing selected it returns
	 * an empty string, which giveToFriend rejects.
	 */
	private String getSNs(){
		String sns = "";
		
		Log.i(TAG,"selectedMap.size = "+selectedMap.size());
		if(selectedMap.size()>0){
			StringBuffer buffer=new StringBuffer();
			for (String value : selectedMap.values()) {
				buffer.append(value).append(",");
			}
			buffer.deleteCharAt(buffer.length()-1);
			sns=buffer.toString();
			buffer.delete(0, buffer.length());
		}
		
		return sns;
	}
	
	/**
	 * Removes every row whose SN was selected. When none remain, it finishes at once with
	 * RESULT_OK and an empty list, so the detail screen drops all the SNs it offered.
	 */
	private void removeSuccessDatas(){
		ArrayList<DiscountCouponNewSnInfoResp> list=new ArrayList<DiscountCouponNewSnInfoResp>();
		
		for(DiscountCouponNewSnInfoResp data:datas){
			for (String value : selectedMap.values()) {
				if(value.equals(data.getSn())){
					list.add(data);
				}
			}
		}
		
		selectedMap.clear();
		datas.removeAll(list);
		adapter.notifyDataSetChanged();
		
		if(datas.size()==0){
			Intent intent=new Intent();
			intent.putExtra("datas", datas);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_ensure:
			giveToFriend();
			break;
		case R.id.btn_contact:
			Intent data = new Intent(this, SelectFriendFromContactsActivity.class);
			startActivityForResult(data, INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS);
			break;
		default:
			break;

		}
	}
	
	private void giveToFriend() {
		String mobile = et_content.getText().toString();

		// The number is checked before the selection, so an invalid number is reported even when
		// nothing is selected.
		if (StringUtils.checkPhoneNumberValid(mobile)) {
			String sns=getSNs();
			if(StringUtils.isEmpty(sns)){
				ToastHelper.showMsg(this, "请选择要转增优惠码", false);
			}else{
				if (discountCouponService == null) {
					discountCouponService = new DiscountCouponService(getApplicationContext());
				}

				showLoading(getResources().getString(R.string.loading));
				discountCouponService.giveMultiToFriends(sns, mobile, new GetTwoRecordListener<JSONObject, String>() {

					@Override
					public void onFinish(JSONObject object, String succString) {
						// isSuccess is set as soon as the call finishes, whether or not a reply
						// object is present.
						isSuccess=true;
						hideLoading();
						if (object != null) {
							Intent it = null;
							// A reply with phone and msg opens the SMS composer addressed to
							// phone, with msg as its body. A missing key throws JSONException and
							// leaves the intent null, so no composer opens.
							try {
								Log.e(TAG, "phone = " + object.getString("phone") + " msg = " + object.getString("msg"));
								Uri uri = Uri.parse("smsto:" + object.getString("phone"));
								it = new Intent(Intent.ACTION_SENDTO, uri);
								it.putExtra("sms_body", object.getString("msg"));
							} catch (JSONException e) {
							}
							if (it != null) {
								startActivity(it);
							}
						}

						ToastHelper.showMsg(DiscountCouponNewGiveToActivity.this, succString, false);
						// Runs after the success toast, even when no composer was opened.
						removeSuccessDatas();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(DiscountCouponNewGiveToActivity.this, failString, false);
					}
				});
			}
		} else {
			ToastHelper.showMsg(this, getResources().getString(R.string.txt_check_mobile), false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tel picked from the contacts screen fills the mobile field. It is validated only when
		// confirm is pressed.
		if (requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
			String tel = data.getStringExtra("tel");
			et_content.setText(tel);
		}
	}

	@Override
	void backClicked() {
		// While a request is running, back hides the loading indicator and cancels the service
		// call. Otherwise, after any success it returns the SNs still held before setting
		// isBackAllowed.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(discountCouponService != null){
				discountCouponService.cancel();
			
			}
		}else{
			if(isSuccess){
				Intent intent=new Intent();
				intent.putExtra("datas", datas);
				setResult(Activity.RESULT_OK, intent);
			}
			isBackAllowed=true;
		}
	}
	
	@Override
	void reloadData() {
	}

}
