/*
 * Shows the details of one transaction, which is identified by the "tid" intent extra. onCreate
 * binds the views, then fetches the record through MessageCenterService and fills the labels, the
 * coupon list and the optional sections from the response. The user can open the receipt address
 * in SettingPolicyActivity, or confirm a deletion. A deletion goes through CardService and
 * finishes with RESULT_FIRST_USER and the tid. Back handling returns the tid and an isread flag
 * once the record was shown, and cancels the services that exist if a request is still loading.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.MessageCenterDetailsAdapter;
import com.fennonor.app.entity.MessageDetailsResp;
import com.fennonor.app.entity.TranscouponResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag, used only by the log call in backClicked.
	 */
	private final static String TAG = "MemberCancelTransactionActivity";
	private TransactionService transactionService;
	private CardService cardService;
	private Button btnBack;
	private TextView txtTransactionId, txtTransactionTime, txtTransactionStatus,
			txt_expense, txtbalance, txt_cash_coupon;
	private TextView form_receivable;
	private TextView form_officialReceipts;
	private TextView discount;
	private TextView form_privilege;
	private TextView form_point;
	private TextView point_ratio;
	private TextView transaction_membername;
	private TextView is_point;
	private TextView is_point_ration, txt_app_details;
	private Button btn_receipt;
	private Button btn_transaction_del;
	/**
	 * Starts empty and is replaced by the intent extra in initData, which is null when the extra
	 * is absent. It is passed as-is to both service calls and to both result intents.
	 */
	private String tid = "";
	/**
	 * Created on the first fetch and kept, so backClicked can cancel a fetch that is still
	 * running.
	 */
	private MessageCenterService service;
	/**
	 * Set only from a non-null response. The receipt click reads it, and only prepareData makes
	 * the receipt button visible.
	 */
	private MessageDetailsResp messageDetailsResp;
	private LinearLayout coupon_layout, app_layout;
	private ListView listView;
	/**
	 * The same list object the adapter reads, so prepareData appends to it and then notifies the
	 * adapter instead of building a new adapter.
	 */
	private List<String> couponlist;
	private MessageCenterDetailsAdapter adapter;
	/**
	 * Becomes true only after a non-null response has been displayed. backClicked uses it to
	 * decide whether to send the tid and isread back to the caller.
	 */
	private boolean isread = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_center_details_activity);
		// Must run before initData, because the asynchronous callback writes into the views and
		// the adapter created here.
		prepareView();
		initData();
	}

	private void initData() {
		tid = getIntent().getStringExtra("tid");
		getTrsinfo();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btn_receipt = (Button) findViewById(R.id.btn_receipt);
		btn_receipt.setOnClickListener(this);
		btn_transaction_del = (Button)findViewById(R.id.btn_transaction_del);
		btn_transaction_del.setOnClickListener(this);
		
		txtTransactionId = (TextView) findViewById(R.id.cancel_transaction_id);
		txtTransactionTime = (TextView) findViewById(R.id.cancel_transaction_time);
		txtTransactionStatus = (TextView) findViewById(R.id.cancel_transaction_status);
		txt_expense = (TextView) findViewById(R.id.member_details_expense);
		form_receivable = (TextView) findViewById(R.id.form_receivable);
		txtbalance = (TextView) findViewById(R.id.balance);
		form_officialReceipts = (TextView) findViewById(R.id.form_officialReceipts);
		discount = (TextView) findViewById(R.id.add_new_member_discount);
		form_privilege = (TextView) findViewById(R.id.form_privilege);
		is_point_ration = (TextView) findViewById(R.id.is_point_ration);
		point_ratio = (TextView)findViewById(R.id.point_ratio);
		is_point = (TextView) findViewById(R.id.is_point);
		form_point = (TextView) findViewById(R.id.form_point);
		coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
		transaction_membername = (TextView) findViewById(R.id.transaction_membername);
		txt_cash_coupon = (TextView) findViewById(R.id.txt_cash_coupon);
		app_layout = (LinearLayout) findViewById(R.id.app_layout);
		txt_app_details = (TextView) findViewById(R.id.txt_app_details);

		couponlist = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.coupon_List);
		adapter = new MessageCenterDetailsAdapter(getApplicationContext(),
				couponlist);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the loading indicator before the request, and both callbacks hide it. A null response
	 * only hides the loader, so the views stay unfilled and isread stays false.
	 */
	private void getTrsinfo() {
		if (service == null) {
			service = new MessageCenterService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.loading));
		service.getTrsinfo(tid,
				new GetOneRecordListener<MessageDetailsResp>() {

					@Override
					public void onFinish(MessageDetailsResp data) {
						hideLoading();
						if (data != null) {
							messageDetailsResp = data;
							prepareData();
							isread = true;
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
	 * Copies the response fields into the labels as text. A status of "100", compared ignoring
	 * case, shows the cancelled message, and any other status shows success.
	 */
	private void prepareData() {
		if (messageDetailsResp != null) {
			txtTransactionId.setText(messageDetailsResp.getTnum());
			txtTransactionTime.setText(DateUtils
					.phpToTimeString(messageDetailsResp.getCreationtime()));

			if (messageDetailsResp.getTstatus().equalsIgnoreCase("100")) {
				txtTransactionStatus
						.setText(getResources()
								.getString(
										R.string.consume_record_details_activity_transaction_has_been_cancel));
			} else
				txtTransactionStatus.setText(getResources().getString(
						R.string.transaction_success));

			form_officialReceipts.setText(messageDetailsResp.getCharge_amount());
			txtbalance.setText(messageDetailsResp.getUser_balance());
			form_privilege.setText(messageDetailsResp.getSaving_amount());

			discount.setText(messageDetailsResp.getDiscount());
			form_receivable.setText(messageDetailsResp.getNeed_pay());
			txt_expense.setText(messageDetailsResp.getAmount());

			transaction_membername
					.setText(messageDetailsResp.getName());

			txt_cash_coupon.setText(messageDetailsResp.getCoupon_amount());
			// The rate is shown with a percent sign, so "5" is displayed as "5%".
			point_ratio.setText(messageDetailsResp.getRate() + "%");
			// form_point shows rate_amount in both branches; only the two labels change. An
			// is_rate of "1" gives the cash-return wording, and any other value gives the point
			// wording.
			if ("1".equalsIgnoreCase(messageDetailsResp.getIs_rate())) {
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(
						R.string.rate_ration));
				is_point.setText(getResources().getString(R.string.return_cash));
			} else {
				form_point.setText(messageDetailsResp.getRate_amount());
				is_point_ration.setText(getResources().getString(
						R.string.point_ration));
				is_point.setText(getResources().getString(
						R.string.card_details_point));
			}
			
			// The item details section is shown only for a non-empty itemlist and is otherwise
			// removed from the layout.
			if(StringUtils.isNotEmpty(messageDetailsResp.getItemlist())){
				app_layout.setVisibility(View.VISIBLE);
				txt_app_details.setText(messageDetailsResp.getItemlist());
			}else
				app_layout.setVisibility(View.GONE);

			if ("1".equalsIgnoreCase(messageDetailsResp.getIs_coupon())) {
				coupon_layout.setVisibility(View.VISIBLE);
				// Each coupon is listed as title followed by its serial number in brackets, so a
				// title "Gift" with sn "A12" becomes "Gift(A12)". The list height is recomputed
				// after the adapter is notified, so every row is measured with its new data.
				if (messageDetailsResp.getTransaction_coupon().size() > 0) {
					for (TranscouponResp couponResp : messageDetailsResp
							.getTransaction_coupon()) {
						couponlist.add(couponResp.getTitle() + "("
								+ couponResp.getSn() + ")");
					}
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
				}
			} else
				coupon_layout.setVisibility(View.GONE);
			
			// The receipt button appears only when a receipt address came back, which keeps the
			// click handler from opening an empty address.
			if(StringUtils.isNotEmpty(messageDetailsResp.getReceipt())){
				btn_receipt.setVisibility(View.VISIBLE);
			}
			else
				btn_receipt.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixes the ListView height to the full height of its rows, so all of them are laid out
	 * without scrolling inside the list. For three rows of 40 px with a divider of 2 px, the
	 * height is 120 + 2 × 2 = 124.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With no rows the height falls back to a fixed 80 pixels.
		if (listAdapter.getCount() == 0) {
			params.height = 80;
		} else {
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		}

		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.btn_receipt:
			openWebsite(messageDetailsResp.getReceipt());
			break;
		case R.id.btn_transaction_del:
			delTrasactionDialog();
			break;
		}
	}

	private void openWebsite(String addr) {
		String title = getResources().getString(R.string.receipt);
		if (!StringUtils.isEmpty(addr)) {
			String addrTemp = addr;
			if (!StringUtils.isEmpty(addrTemp)
					&& !addrTemp.contains("http://") && !addrTemp.contains("https://")) {
				addrTemp = "http://" + addrTemp;
			}
			Intent intent = new Intent(this, SettingPolicyActivity.class);
			intent.putExtra("addr", addrTemp);
			intent.putExtra("title", title);
			// The flag is passed as the string "true", not as a boolean extra.
			intent.putExtra("isshop", "true");
			startActivity(intent);
		}
	}

	private void delTrasactionDialog() {
		// Confirmation uses the neutral button, which deletes the record. Cancel has no listener,
		// so it only closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("是否删除？")
				.setNeutralButton(
						getResources().getString(R.string.phone_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								delConsumeRecord(tid);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.phone_cancel), null)
				.create();
		dialog.show();
	}

	/**
	 * On success it returns RESULT_FIRST_USER with the deleted tid and no isread extra, shows the
	 * server message and closes. On failure it only shows the message and stays open.
	 */
	private void delConsumeRecord(final String tid) {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.begin_delete));
		cardService.removeConsumeRecord(tid, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				hideLoading();
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				setResult(Activity.RESULT_FIRST_USER, intent);
				Toast.makeText(MessageCenterDetailsActivity.this, succString,
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(MessageCenterDetailsActivity.this, failString,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Reports the tid as read to the caller, but only after the details were shown.
		if (isread) {
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			setResult(Activity.RESULT_FIRST_USER, intent);
		}
		// While a request is loading, back only hides the loader and cancels each service that has
		// been created. isBackAllowed is set only when nothing is loading.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null)
				transactionService.cancel();
			if (service != null)
				service.cancel();
			if (cardService != null) {
				cardService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}
}
