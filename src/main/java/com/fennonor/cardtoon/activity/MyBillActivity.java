/*
 * Shows the bills recorded for one card and lets the user add and delete them. The card is named
 * by the "cid" and "offlinecardid" intent extras, read in prepareData before prepareView builds
 * the adapter around datas, which is only ever cleared and refilled, never reassigned. loadData
 * queries MyBillTableHelper, copies the rows into allDatas and then into datas, and refreshes the
 * adapter. Adding a bill, deleting one and returning from the search screen with RESULT_OK all end
 * in loadData. Tapping the search field opens MyBillSearchActivity with the same card extras.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.fennonor.app.adapter.MyBillListAdapter;
import com.fennonor.app.db.MyBillTableHelper;
import com.fennonor.app.entity.MyBillResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.listener.BtnOnClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyBillActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MyBillActivity";

	private Button btn_back;
	private Button btn_edit;
	private Button btn_add;
	private Button btn_pull;
	private LinearLayout layout_add;
	private EditText et_content;
	private EditText et_amount;
	private EditText et_search;

	// 账单列表
	private ExpandableListView listView;
	// 列表适配器
	private MyBillListAdapter adapter;
	// 列表数据
	private List<MyBillResp> datas;
	/**
	 * Rows from the last query; datas is refilled from it on each load.
	 */
	private List<MyBillResp> allDatas;
	private List<MyBillResp> searchDatas;
	/**
	 * Both come from the launching intent, and addMyBill parses each with Integer.valueOf, so they
	 * must hold integer text.
	 */
	private String cid, offlinecardid;
	/**
	 * Created lazily by loadData or addMyBill, whichever runs first.
	 */
	private MyBillTableHelper myBillHelper;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill_activity);

		// prepareData must come first so datas exists when prepareView passes it to the adapter.
		prepareData();
		prepareView();
		// loadData runs synchronously and hides this indicator at its end.
		showLoading(getResources().getString(R.string.loading));
		loadData();
	}

	private void prepareData() {
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		offlinecardid = intent.getStringExtra("offlinecardid");

		datas = new ArrayList<MyBillResp>();
		allDatas = new ArrayList<MyBillResp>();
		searchDatas = new ArrayList<MyBillResp>();
	}

	private void prepareView() {
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_pull = (Button) findViewById(R.id.btn_pull);
		btn_pull.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		et_amount = (EditText) findViewById(R.id.et_amount);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);

		listView = (ExpandableListView) findViewById(R.id.my_bill_list);

		// 创建列表适配器
		adapter = new MyBillListAdapter(getApplicationContext(), listView,
				datas);
		// A delete tap only opens a confirmation; the positive button deletes, and the negative
		// one just lets the dialog close.
		adapter.delBtnOnClick(new BtnOnClickListener<MyBillResp>() {
			@Override
			public void onClick(final MyBillResp data) {
				Dialog dialog;
				dialog = new AlertDialog.Builder(MyBillActivity.this)
						.setTitle(
								getResources().getString(
										R.string.my_bill_activity_del_bill_item))
						.setPositiveButton(
								getResources().getString(
										R.string.btn_Ensure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteMyBill(data);
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.btn_Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				dialog.show();
			}
		});
		listView.setAdapter(adapter);
		// Passing null removes the default expand and collapse arrow from the groups.
		listView.setGroupIndicator(null);
	}

	private void loadData() {
		if (myBillHelper == null) {
			myBillHelper = new MyBillTableHelper(getApplicationContext());
		}
		// The keyword is whatever text et_search holds, and the two date arguments are passed as
		// empty strings.
		String searchKey = et_search.getText().toString().trim();
		List<MyBillResp> getList = myBillHelper.searchMyBillTable(cid,
				offlinecardid, searchKey, "", "");

		// Clearing before addAll keeps repeated loads from stacking duplicate rows.
		allDatas.clear();
		allDatas.addAll(getList);
		Log.i(TAG, "loadData = " + getList.toString() + " allDatas.size = "
				+ allDatas.size());
		datas.clear();
		datas.addAll(allDatas);

		// update ui
		adapter.setData();
		adapter.notifyDataSetChanged();

		hideLoading();
	}

	private void inputMethod() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(
				MyBillActivity.this.getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void addMyBill() {
		String content = et_content.getText().toString();
		String amount = et_amount.getText().toString();
		// Content is checked first, so with both fields blank only the content reminder shows; for
		// example, content "  " trims to length 0 and the method returns.
		if (content.trim().length() == 0) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources()
							.getString(R.string.my_bill_activity_content_remind), false);
			return;
		} else if (amount.trim().length() == 0) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources()
							.getString(R.string.my_bill_activity_amount_remind), false);
			return;
		}

		// The analytics event is sent once both fields are non-blank, before the amount is parsed,
		// so an amount that fails to parse is still counted.
		MobclickAgent.onEvent(getApplicationContext(), "tallySubmit");

		MyBillResp billResp = new MyBillResp();
		// An amount that is not a number, such as a lone dot, gets the same reminder as a blank one.
		try {
			billResp.setAmount(Double.valueOf(amount.trim()));
		} catch (NumberFormatException e) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources()
							.getString(R.string.my_bill_activity_amount_remind), false);
			return;
		}
		billResp.setContent(content);
		billResp.setCid(Integer.valueOf(cid));
		billResp.setOffinecardid(Integer.valueOf(offlinecardid));
		// The current date value is turned into a string by concatenation with an empty string.
		billResp.setCreationtime(DateUtils.getCurrentDate() + "");

		if (myBillHelper == null) {
			myBillHelper = new MyBillTableHelper(getApplicationContext());
		}
		// The loadData call below hides this indicator.
		showLoading(getResources().getString(R.string.txt_being_processed));
		myBillHelper.saveMyBill(billResp);

		// The inputs are cleared only after the save, so the next entry starts empty.
		et_content.setText("");
		et_amount.setText("");

		loadData();
		ToastHelper.showMsg(getApplicationContext(),
				getResources()
						.getString(R.string.my_bill_activity_add_success), false);
	}

	/**
	 * myBillHelper already exists here, because loadData in onCreate creates it before any row,
	 * and so any delete button, can appear.
	 */
	private void deleteMyBill(MyBillResp billResp) {
		showLoading(getResources().getString(R.string.txt_being_processed));
		myBillHelper.deleteMyBill(billResp);

		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_edit:
			// The button's own label holds the mode: the btn_edit label switches to the
			// btn_complate label and shows the adapter's delete buttons, the reverse hides them,
			// and any other label does nothing.
			if (getResources().getString(R.string.btn_edit).equals(
					btn_edit.getText().toString())) {
				btn_edit.setText(getResources().getString(R.string.btn_complate));

				adapter.isDelBtnShow = true;
				adapter.notifyDataSetChanged();
			} else if (getResources()
					.getString(R.string.btn_complate).equals(
							btn_edit.getText().toString())) {
				btn_edit.setText(getResources().getString(R.string.btn_edit));

				adapter.isDelBtnShow = false;
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_add:
			addMyBill();
			break;
		case R.id.et_search:
			Intent intent = new Intent(this, MyBillSearchActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("offlinecardid", offlinecardid);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_pull:
			// A selected btn_pull means the add panel is hidden; each tap flips both together.
			if (btn_pull.isSelected()) {
				btn_pull.setSelected(false);
				layout_add.setVisibility(View.VISIBLE);
			} else {
				btn_pull.setSelected(true);
				layout_add.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one used when the search screen is started.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the indicator; isBackAllowed is set only when
		// nothing is loading.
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
