/*
 * Lists the signed-in account's physical cards. It first fetches them from the card service,
 * writes each one into the local card table and then reads the table back into the list. Three
 * lists share the work: datas is the one handed to the adapter and is always refilled in place,
 * allDatas caches the last full table read, and searchDatas holds the last keyword match.
 * Searching, clearing the search box, adding a card through the pull-down panel and an OK result
 * from the detail or modification screens all end by refilling datas and notifying the adapter. A
 * loading indicator is shown before the first sync and hidden once the table is read or the sync
 * fails.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.MyEntityCardAdapter;
import com.fennonor.app.db.MyEntityCardTableHelper;
import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.ImageViewOnClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingMyEntityCardActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingMyEntityCardActivity";

	private EditText txtSearch;
	private Button btnSearch;
	private Button btn_back;
	private Button btn_pull;
	private Button btn_add;
	private LinearLayout layoutadd;
	private EditText etCardName,etCardNum;

	private TextView tv_page_title;

	private MyEntityCardAdapter adapter;
	/**
	 * This is the list object given to the adapter. The code clears and refills it instead of
	 * reassigning it, so the adapter and the click handlers that index into it keep seeing the
	 * same list.
	 */
	private List<MyEntityCardResp> datas;
	private List<MyEntityCardResp> searchDatas;
	/**
	 * Holds the last full set of rows read by loadData, and only loadData replaces it. It lets an
	 * emptied search box restore the list without another table read.
	 */
	private List<MyEntityCardResp> allDatas;
	private DisplayImageOptions options;
	private ListView listView;

	private CardService cardService;
	private MyEntityCardTableHelper myEntityCardTableHelper; 
	private Account admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_entitycard_activity);
		PrepareView();
		prepareData();
	}

	private void PrepareView() {
		// admin is read once from shared preferences. loadData later needs its cid, so this must
		// run before any sync result arrives.
		if (admin == null) {
			admin = SharePreferenceHelper
					.GetAccount(getApplicationContext());
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		txtSearch = (EditText) findViewById(R.id.txt_search);
		txtSearch.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);

		listView = (ListView) findViewById(R.id.listview1);
		// Cards whose image is loading, missing or failed to load all show the same placeholder.
		// Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.placeholder2)
        .showImageForEmptyUri(R.drawable.placeholder2)
        .showImageOnFail(R.drawable.placeholder2)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .build();
		datas = new ArrayList<MyEntityCardResp>();
		allDatas = new ArrayList<MyEntityCardResp>();
		searchDatas = new ArrayList<MyEntityCardResp>();
		adapter = new MyEntityCardAdapter(this, datas, options, imageLoader);
		adapter.addImageViewOnClickListener(new ImageViewOnClickListener() {
			
			@Override
			public void imageViewOnClick(int position) {
				// position indexes datas, the adapter's list, so the card passed on is the one
				// drawn in that row. Request code 2 marks the modification screen in
				// onActivityResult.
				MyEntityCardResp entityResp = datas.get(position);
				Intent intent = new Intent(SettingMyEntityCardActivity.this, ModificationCardActivity.class);
				intent.putExtra("cardResp", entityResp);
				startActivityForResult(intent, 2);
			}
		});
		layoutadd = (LinearLayout) findViewById(R.id.layoutadd);
		etCardName = (EditText) findViewById(R.id.et_cardname);
		etCardNum = (EditText) findViewById(R.id.et_cardno);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_pull = (Button) findViewById(R.id.btn_pull);
		btn_pull.setOnClickListener(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "onItemClick position = "+position);
				// Request code 1 marks the detail screen. An OK result from either screen triggers
				// a fresh sync.
				Intent intent = new Intent(SettingMyEntityCardActivity.this, OffLineCardDetailsActivity.class);
				intent.putExtra("MyEntityCardListResp", (MyEntityCardResp)listView.getItemAtPosition(position));
				startActivityForResult(intent, 1);
			}
		});
		
		txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the search box collapses the add panel and marks btn_pull selected, the
				// same state the btn_pull toggle uses for a hidden panel. Losing focus only
				// unselects btnSearch and leaves the panel hidden.
				if (hasFocus) {
					btn_pull.setSelected(true);
					btnSearch.setSelected(true);
					layoutadd.setVisibility(View.GONE);
				}else{
					btnSearch.setSelected(false);
				}
			}
		});
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //判断是否是“搜索”键
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Log.i(TAG, "search:"+v.getText().toString());
                    MobclickAgent.onEvent(getApplicationContext(),"entityCardSearch");
                    searchMyEntityCard();
                }
                // Returns true for every editor action, not just search, so the box also consumes
                // other IME actions.
                return true;
            }
        });
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Only text that becomes blank is handled here. For example, typing "  " or
				// deleting the last character restores the full list, from allDatas if it holds
				// rows or else from the table via loadData. Non-blank text waits for an explicit
				// search.
				if (s.toString().trim().length()==0) {
					//隐藏软键盘 
					inputMethod();
					if (allDatas.size()>0) {
						datas.clear();
						datas.addAll(allDatas);
						adapter.notifyDataSetChanged();
					}else{
						loadData();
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
	}
	
	private void prepareData() {
		// The indicator shown here is hidden later by loadData or by the sync failure handler.
		showLoading(getResources().getString(R.string.loading));
		syncEntityCard();
	}
	
	private void inputMethod(){
		//隐藏软键盘 
					InputMethodManager im=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void loadData(){
		if (myEntityCardTableHelper == null) {
			myEntityCardTableHelper = new MyEntityCardTableHelper(getApplicationContext());
		}
		// Reads the table, not the server, so the result reflects whatever updateDB or addDB last
		// stored for this cid. Both allDatas and datas are replaced with it.
		List<MyEntityCardResp> data = myEntityCardTableHelper.getMyEntityCard(admin.getCid());
		Log.e(TAG, "loadData data size:"+data.size());
		allDatas.clear();
		allDatas.addAll(data);
		
		datas.clear();
		datas.addAll(allDatas);
		adapter.notifyDataSetChanged();
		hideLoading();
	}
	/**
	 * 同步实体卡数据
	 */
	private void syncEntityCard() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		// On success the received rows are stored first and then the whole table is reread, so the
		// screen shows every stored card, not just this response.
		cardService.getMyEntityCardList("0", "0", "-1",
				new GetListListener<MyEntityCardResp>() {

					@Override
					public void onFinish(List<MyEntityCardResp> data, String lastTime,String lastID) {
						Log.e(TAG, "syncEntityCard data size:"+data.size());
						updateDB(data);
						loadData();
					}

					@Override
					public void onFailed(String Message) {
						// On failure nothing is written or reread, so the list keeps whatever it
						// showed before. The server message appears as a toast.
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});

	}
	/**
	 * 将实体卡数据保存到数据库
	 * 
	 * @param datas
	 */
	private void updateDB(List<MyEntityCardResp> datas) {
		
		if (myEntityCardTableHelper == null) {
			myEntityCardTableHelper = new MyEntityCardTableHelper(getApplicationContext());
		}
		// The parameter shadows the datas field, so the clear() below empties the received list,
		// not the adapter's list. An empty response writes nothing.
		if (datas.size()>0) {
			Log.e(TAG, "updateDB");
			for (MyEntityCardResp entityCardResp : datas) {
				myEntityCardTableHelper.saveMyEntityCard(entityCardResp);
			}
			datas.clear();
		}
		
	}
	
	/**
	 * 添加离线实体卡
	 */
	private void submitCard(){
		MyEntityCardResp cardResp = new MyEntityCardResp();
		String cardname = etCardName.getText().toString();
		String cardnum = etCardNum.getText().toString();
		// Both checks reject only the empty string, so a name or number made of spaces passes. The
		// name is checked before the number, and either failure stops with a toast before any
		// network call.
		if ("".equals(cardname) || cardname.length() <= 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.add_new_card_cardname),false);
			return;
		}
		if ("".equals(cardnum) || cardnum.length() <= 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.add_new_card_cardnum),false);
			return;
		}
		cardResp.setCardname(cardname);
		cardResp.setCardnum(cardnum);
		
		MobclickAgent.onEvent(getApplicationContext(),"entityCardAdd");
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.add_new_card_save_data));
		cardService.submitCardInfo2(cardResp,
				new GetOneRecordListener<MyEntityCardResp>() {
			
			@Override
			public void onFinish(MyEntityCardResp entityCardResp) {
				hideLoading();
				etCardName.setText("");
				etCardNum.setText("");
				// The record returned by the service, not the locally built cardResp, is stored.
				// The list is then rebuilt so an active search is reapplied, and the new card
				// appears only if it matches.
				addDB(entityCardResp);
				ToastHelper.showMsg(SettingMyEntityCardActivity.this,
						getResources().getString(R.string.my_bill_activity_add_success),false);
				reloadMyEntityCardList();
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				
				ToastHelper.showMsg(SettingMyEntityCardActivity.this, Message,false);
				
			}
		});
	}
	
	/**
	 * 添加到数据库
	 * @param entityCardResp
	 */
	private void addDB(MyEntityCardResp entityCardResp) {
		
		if (myEntityCardTableHelper == null) {
			myEntityCardTableHelper = new MyEntityCardTableHelper(getApplicationContext());
		}
		myEntityCardTableHelper.saveMyEntityCard(entityCardResp);
	}
	
	/**
	 * 实体卡搜索
	 */
	private void searchMyEntityCard() {

		String keyString = txtSearch.getText().toString();
		// An empty keyword only hides loading and leaves the list as it is; the text watcher is
		// what restores the full list.
		if (StringUtils.isEmpty(keyString)) {
			if (isShowingLoading()) {
				hideLoading();
			}

		} else {
			if (myEntityCardTableHelper == null) {
				myEntityCardTableHelper = new MyEntityCardTableHelper(getApplicationContext());
			}
			// Searches the local table only, with no server call. searchDatas keeps the matches
			// and datas is refilled from it.
			List<MyEntityCardResp> data = myEntityCardTableHelper.searchMyEntityCard(keyString);
			searchDatas.clear();
			searchDatas.addAll(data);
			
			datas.clear();
			datas.addAll(searchDatas);
			adapter.notifyDataSetChanged();
			
			InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(txtSearch
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 重新加载我的实体卡数据
	 */
	private void reloadMyEntityCardList(){
		// Chooses between the full list and the current search, so a newly added card is shown
		// under the same filter the user already had.
		String keyString = txtSearch.getText().toString();
		if (StringUtils.isEmpty(keyString)) {
			if (isShowingLoading()) {
				hideLoading();
			}
			loadData();
		}else{
			searchMyEntityCard();
		}
	}
	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While loading, a back press only hides the indicator and cancels the pending card
		// service call. isBackAllowed is set only when nothing is loading.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null) {
				cardService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			onBackPressed();
			break;
		// Tapping the box collapses the add panel, matching what its focus listener does.
		case R.id.txt_search:
			btn_pull.setSelected(true);
			layoutadd.setVisibility(View.GONE);
			break;
		case R.id.btnSearch:
			btn_pull.setSelected(true);
			layoutadd.setVisibility(View.GONE);
			MobclickAgent.onEvent(getApplicationContext(),"entityCardSearch");
			searchMyEntityCard();
			
			break;
		case R.id.btn_add:
			submitCard();
			break;
		case R.id.btn_pull:
			// A selected btn_pull means the panel is hidden. Each tap flips both the selection and
			// the panel's visibility.
			if (btn_pull.isSelected()) {
				
				btn_pull.setSelected(false);
				layoutadd.setVisibility(View.VISIBLE);
			} else {
				btn_pull.setSelected(true);
				layoutadd.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both request codes are handled the same way, and the resync does not show the loading
		// indicator first. Any result other than RESULT_OK leaves the list untouched.
		if (requestCode == 1) {
			if (resultCode==RESULT_OK) {
				syncEntityCard();
				Log.e(TAG, "syncEntityCard ");
			}
		}else if (requestCode == 2) {
			if (resultCode==RESULT_OK) {
				syncEntityCard();
				Log.e(TAG, "syncEntityCard ");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
