/*
 * Searches bills by keyword and date range, for the current card or, through searchAllMyBillTable,
 * for all cards, and shows their total. Each query reads its inputs from the views at call time:
 * the et_search text, the two date TextViews filled by the date picker, and isAllBill set by the
 * radio group. loadData(false) in onCreate fills the unfiltered cache allDatas; later searches,
 * scope changes and deletes call loadData(true), which fills searchDatas. Both paths copy into
 * datas, the list the adapter shows, and totalAmount sums datas into tv_sum. Clearing the search
 * text restores allDatas without a query when it holds rows, and the back button returns RESULT_OK
 * so MyBillActivity reloads.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.adapter.MyBillListAdapter;
import com.fennonor.app.db.MyBillTableHelper;
import com.fennonor.app.entity.MyBillResp;
import com.fennonor.app.wcf.listener.BtnOnClickListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyBillSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MyBillSearchActivity";

	private Button btn_back;
	private Button btn_edit;
	private Button btn_search;
	private TextView tv_title;
	private TextView tv_sum;
	private TextView tv_start_date;
	private TextView tv_end_date;
	private EditText et_search;

	// 账单列表
	private ExpandableListView listView;
	// 列表适配器
	private MyBillListAdapter adapter;
	// 列表数据
	private List<MyBillResp> datas;
	/**
	 * Filled only by loadData(false) in onCreate and emptied by every search-mode load, so after
	 * any search it stays empty.
	 */
	private List<MyBillResp> allDatas;
	private List<MyBillResp> searchDatas;
	private RelativeLayout select_type_layout;
	private RadioGroup radioGroup;
	private RadioButton radio_current;
	private RadioButton radio_all;
	private String cid, offlinecardid;
	private MyBillTableHelper myBillHelper;
	/**
	 * false queries the current card through searchMyBillTable; true queries through
	 * searchAllMyBillTable with only cid.
	 */
	private boolean isAllBill;
	/**
	 * True while select_type_layout is visible; a title tap sets it, and a tap on either radio
	 * button clears it.
	 */
	private boolean isSelectViewShow;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill_search_activity);

		prepareData();
		prepareView();
		showLoading(getResources().getString(R.string.loading));
		loadData(false);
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
		select_type_layout = (RelativeLayout) findViewById(R.id.select_type_layout);
		// The scope panel starts hidden until the title is tapped.
		select_type_layout.setVisibility(View.GONE);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// 当前名片下的账单
		radio_current = (RadioButton) findViewById(R.id.radio_current);
		radio_current.setOnClickListener(this);
		// 全部名片下账单
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		radio_all.setOnClickListener(this);

		// A scope change sets isAllBill and reruns the query as a search; the radio buttons' own
		// click handlers hide the panel, so one tap triggers both listeners.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i(TAG, "checkedId = " + checkedId);
				if (checkedId == R.id.radio_current) {
					isAllBill = false;
				} else if (checkedId == R.id.radio_all) {
					isAllBill = true;
				}
				loadData(true);
			}
		});

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_start_date.setOnClickListener(this);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		tv_end_date.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);

		// The search button's selected state follows the field's focus, so it shows as selected
		// only while the field is being edited.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_search.setSelected(true);
				} else {
					btn_search.setSelected(false);
				}
			}
		});
		// Returns true for every action, so the editor consumes them all, but only
		// IME_ACTION_SEARCH runs a query.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否是搜索键
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.i(TAG, "search:" + v.getText().toString());

					MobclickAgent.onEvent(getApplicationContext(), "tallySearch");
					searchMyBill();
				}
				return true;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a blank field acts here; typing a keyword never queries by itself, since a
				// search needs the IME search key or btn_search.
				if (s.toString().trim().length() == 0) {
					inputMethod();

					Log.e(TAG, "allDatas.size = " + allDatas.size());
					// After any search allDatas is empty, so clearing the field takes the else
					// branch and reruns the query with an empty keyword, the current dates and the
					// current scope.
					if (allDatas.size() > 0) {
						datas.clear();
						datas.addAll(allDatas);
						totalAmount();
						Log.e(TAG, "datas = " + datas);
						adapter.setData();
						adapter.notifyDataSetChanged();
					} else {
						loadData(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		listView = (ExpandableListView) findViewById(R.id.my_bill_list);
		// 创建列表适配器
		adapter = new MyBillListAdapter(getApplicationContext(), listView,
				datas);
		adapter.delBtnOnClick(new BtnOnClickListener<MyBillResp>() {
			@Override
			public void onClick(final MyBillResp data) {
				Dialog dialog;
				dialog = new AlertDialog.Builder(MyBillSearchActivity.this)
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
		listView.setGroupIndicator(null);
		listView.collapseGroup(1);
	}

	private void loadData(boolean isSearch) {
		if (myBillHelper == null) {
			myBillHelper = new MyBillTableHelper(getApplicationContext());
		}
		// The dates are read as the TextViews show them; before a pick, their layout text is
		// passed unchanged.
		String searchKey = et_search.getText().toString().trim();
		String startTime = tv_start_date.getText().toString().trim();
		String endTime = tv_end_date.getText().toString().trim();

		// Both branches below run the same query with the current keyword, dates and scope.
		// isSearch only chooses which cache receives the result; a search drops allDatas, which
		// may hold another scope or other dates.
		List<MyBillResp> getList;
		if (isAllBill) {
			getList = myBillHelper.searchAllMyBillTable(cid, searchKey,
					startTime, endTime);
		} else {
			getList = myBillHelper.searchMyBillTable(cid, offlinecardid,
					searchKey, startTime, endTime);
		}

		if (isSearch) {
			allDatas.clear();
			searchDatas.clear();
			searchDatas.addAll(getList);
			Log.i(TAG, "loadData = " + getList.toString()
					+ " searchDatas.size = " + searchDatas.size());

			datas.clear();
			datas.addAll(searchDatas);
		} else {
			allDatas.clear();
			allDatas.addAll(getList);

			Log.i(TAG, "loadData = " + getList.toString() + " allDatas.size = "
					+ allDatas.size());
			datas.clear();
			datas.addAll(allDatas);
		}

		// Summed after datas is refilled, so the total always matches the rows shown.
		totalAmount();

		// UI
		adapter.setData();
		adapter.notifyDataSetChanged();
		// This also runs on paths that showed no indicator, such as a scope change or a cleared
		// field.
		hideLoading();
	}

	/**
	 * Hides the soft keyboard using the focused view's window token.
	 */
	private void inputMethod() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(MyBillSearchActivity.this
				.getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The indicator shown here is hidden when loadData finishes.
	 */
	private void searchMyBill() {
		showLoading(getResources().getString(R.string.txt_being_processed));
		loadData(true);
	}

	private void deleteMyBill(MyBillResp billResp) {
		showLoading(getResources().getString(R.string.txt_being_processed));
		myBillHelper.deleteMyBill(billResp);
		// Reloaded as a search, so the keyword's matches never stand in for the unfiltered allDatas.
		loadData(true);
	}

	private void totalAmount() {
		// Adds every amount in datas; for amounts 12.5 and 7.5 the label gets "20.0" appended, and
		// an empty list gives "0.0".
		double sum = 0.0;
		for (MyBillResp entity : datas) {
			sum += entity.getAmount();
		}
		tv_sum.setText(getResources().getString(
				R.string.my_bill_activity_form_sum)
				+ sum);
	}

	/**
	 * isStartDate true sets the start date and false sets the end date. The picker always opens at
	 * today, not at a date already chosen.
	 */
	private void setDateDialog(final boolean isStartDate) {
		// The same Calendar is reused in the listener: the picked year, month and day overwrite
		// its fields before updateDate formats it, and both Calendar and DatePicker count months
		// from zero, so the month passes through unchanged.
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						updateDate(calendar, isStartDate);
					}
				}, year, monthOfYear, dayOfMonth);
		datePickerDialog.show();
	}

	private void updateDate(Calendar cal, boolean isStartDate) {
		// Formats as a four-digit year and two-digit month and day joined by hyphens, the same
		// text loadData later reads back as a date bound.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (isStartDate) {
			tv_start_date.setText(df.format(cal.getTime()));
		} else {
			tv_end_date.setText(df.format(cal.getTime()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// MyBillActivity reloads when it receives RESULT_OK for request code 1.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_edit:
			if (getResources().getString(R.string.btn_edit).equals(
					btn_edit.getText().toString())) {
				btn_edit.setText(getResources().getString(R.string.btn_complate));

				adapter.isDelBtnShow = true;
				adapter.notifyDataSetChanged();
			} else if (getResources().getString(R.string.btn_complate)
					.equals(btn_edit.getText().toString())) {
				btn_edit.setText(getResources().getString(R.string.btn_edit));

				adapter.isDelBtnShow = false;
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_title:
			// The title only opens the panel; tapping it again does nothing, and only a radio tap
			// closes the panel.
			if (!isSelectViewShow) {
				isSelectViewShow = true;
				select_type_layout.setVisibility(View.VISIBLE);
				tv_title.setText(getResources().getString(
						R.string.my_bill_search_activity_title_sel));
			}
			break;
		case R.id.btn_search:
			MobclickAgent.onEvent(getApplicationContext(), "tallySearch");
			searchMyBill();
			break;
		case R.id.tv_start_date:
			setDateDialog(true);
			break;
		case R.id.tv_end_date:
			setDateDialog(false);
			break;
		case R.id.radio_current:
			if (isSelectViewShow) {
				isSelectViewShow = false;
				select_type_layout.setVisibility(View.GONE);
				tv_title.setText(getResources().getString(
						R.string.my_bill_search_activity_title_unsel));
			}
			break;
		case R.id.radio_all:
			if (isSelectViewShow) {
				isSelectViewShow = false;
				select_type_layout.setVisibility(View.GONE);
				tv_title.setText(getResources().getString(
						R.string.my_bill_search_activity_title_unsel));
			}
			break;
		}
	}

	/**
	 * Offers the same two scopes as the radio group in a single-choice dialog, preselecting index
	 * 1 when isAllBill is true and 0 otherwise; a choice sets the scope, restores the title,
	 * reruns the query as a search and closes the dialog.
	 */
	private void showSelectType() {
		tv_title.setText(getResources().getString(
				R.string.my_bill_search_activity_title_sel));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(new String[] {
				getResources().getString(
						R.string.my_bill_search_activity_current_bill),
				getResources().getString(
						R.string.my_bill_search_activity_all_bill) },
				isAllBill ? 1 : 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							isAllBill = false;
							break;
						case 1:
							isAllBill = true;
							break;
						default:
							break;
						}
						tv_title.setText(getResources().getString(
								R.string.my_bill_search_activity_title_unsel));
						loadData(true);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	void reloadData() {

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
}
