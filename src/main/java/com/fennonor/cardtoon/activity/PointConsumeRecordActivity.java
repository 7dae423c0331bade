/*
 * Shows a paged, pull-to-refresh list of point records for the card passed in the intent, and
 * opens PointConsumeRecordDetailActivity for a tapped row. Pages of 20 come from
 * CardService.getPointConsumeList, driven by a cursor (last_datetime, last_id) that starts at
 * "0"/"0" for the first page and is advanced by each non-empty response. Pulling down resets the
 * cursor and reloads from the start; pulling up fetches the next page. While a card is present, a
 * local broadcast receiver reloads the list when a C9, C10 or C12 notice arrives for this card.
 * Leaving the screen reports the card's C9/C10/C12 badge counts to CheckMsgService, clears them,
 * and finishes with RESULT_OK.
 */
package com.fennonor.cardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.PointConsumeRecordAdapter;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.PointConsumeListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PointConsumeRecordActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "ConsumeRecordActivity";
	private TextView tv_page_title;
	private Button btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private List<PointConsumeListResp> pointConsumeListDatas;
	private PointConsumeRecordAdapter adapter;
	private CardService cardService;
	private String bid;
	private String cid;
	/**
	 * Paging cursor shared by prepareConsumeList and reloadConsumeList; last_id equal to "0" marks
	 * a first-page request, which makes the response replace the list instead of appending to it.
	 */
	private String last_id = "0";
	private String last_datetime = "0";
	private String shop_name;
	private CardResp cardResp;
	
	private String entityCardId;
	
	//notice
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	
	private BadgeHelper badgeHelper = null;
	private CheckMsgService checkMsgService = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);
		// Order matters: initData supplies cardResp, which prepareData reads, and prepareView must
		// create the adapter and list view before prepareData starts a request whose callback uses
		// them.
		initData();
		prepareView();
		prepareData();
		
		// The receiver compares against entityCardId, which prepareData sets only when cardResp is
		// present, so the receiver is registered only in that case; onDestroy checks for null
		// before unregistering.
		if(cardResp != null){
			registerNotice();
		}
	}
	
	private void initData() {
		Intent intent = this.getIntent();
		cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		shop_name = intent.getStringExtra("shop_name");
	}
	
	private void prepareView() {
		tv_page_title = (TextView)findViewById(R.id.tv_page_title);
		tv_page_title.setText(getResources().getString(R.string.consume_point_record_title));
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		// Pull-down restarts from the first page; pull-up continues from the cursor stored by the
		// last non-empty response.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadConsumeList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				prepareConsumeList();
			}
		});
			
		//无交易
		TextView tv = new TextView(this);
		tv.setGravity(android.view.Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		
		// The list view shows this centred text whenever the adapter has no rows, for example
		// before the first page arrives or when the card yields no records.
		mPullRefreshListView.setEmptyView(tv);
		
		pointConsumeListDatas = new ArrayList<PointConsumeListResp>();
		// The adapter holds the same list object, so the callback's clear and addAll followed by
		// notifyDataSetChanged are what update the rows.
		adapter = new PointConsumeRecordAdapter(getApplicationContext(), pointConsumeListDatas);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(PointConsumeRecordActivity.this,
						PointConsumeRecordDetailActivity.class);
				// The tapped record is sent as a Serializable extra together with shop_name, so
				// the detail screen can draw it without another request.
				PointConsumeListResp	pointConsumeListResp = (PointConsumeListResp) listView.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pointConsumeListResp", pointConsumeListResp); 
				intent.putExtras(bundle);
				intent.putExtra("shop_name", shop_name);
				startActivity(intent);
			}
		});
	}

	
	private void prepareData() {
		if(cardResp != null){
			bid = cardResp.getBid();
			cid = cardResp.getCid();
			entityCardId = cardResp.getCardid();
		}
		// With no card, or an empty bid or cid, no request is made and the screen stays on the
		// empty view; pulling can still call prepareConsumeList with null ids.
		if(bid != null && bid.length() > 0 && cid!= null && cid.length() > 0){
			showLoading(getResources().getString(R.string.loading));
			prepareConsumeList();
		}
	}
	
	public void prepareConsumeList() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		// Page size is passed as the string "20"; the cursor is read at call time, so a reload
		// must reset it before calling.
		cardService.getPointConsumeList(bid,last_datetime, last_id, "20",cid, new GetListListener<PointConsumeListResp>() {

			@Override
			public void onFinish(List<PointConsumeListResp> data,String lastTime,String lastID) {
				hideLoading();
				// last_id is still the value the request was sent with, because only this callback
				// and reloadConsumeList change it. For example, after pages moved it to "57", a
				// pull-down sets "0", and this response clears the old rows before adding the new
				// ones.
				if("0".equals(last_id)){
					pointConsumeListDatas.clear();
					Log.e(TAG, "onHeaderRefreshComplete");
				}
				// An empty or null page leaves the cursor unchanged, so the next pull-up sends the
				// same request again.
				if(data != null && data.size() > 0){	
					last_id = lastID;
					last_datetime = lastTime;
					pointConsumeListDatas.addAll(data);
				}
				adapter.notifyDataSetChanged();
				// Called on success and on failure alike, so the refresh indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(PointConsumeRecordActivity.this,Message,false);
			}

		});
	}
	
	private void reloadConsumeList() {
		last_id = "0";
		last_datetime = "0";
		prepareConsumeList();
	}
	
	private void checkMsgUpdate(){
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// The badge is looked up by card id; it is null with no card or no stored badge, and then
		// the screen simply finishes.
		final CheckMsgResp badge = cardResp != null ? badgeHelper.getBadge(cardResp.getCardid()) : null;
		if(badge != null){
			// The server is contacted only when at least one of the three counts is positive;
			// otherwise the screen finishes at once.
			if(badge.getC9() > 0 || badge.getC10() > 0 || badge.getC12() > 0){
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				final CheckMsgResp msgResp =  new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC9(badge.getC9());
				msgResp.setC10(badge.getC10());
				msgResp.setC12(badge.getC12());
				// The request body is msgResp.toString() wrapped in braces.
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						// Only these three counts are zeroed on the stored badge. If getTotal is
						// still above zero, the badge is saved with the new counts; otherwise it
						// is removed for this card.
						badge.setC9(0);
						badge.setC10(0);
						badge.setC12(0);
						if(badge.getTotal() > 0){
							badgeHelper.updateBadge(cardResp.getCardid(), badge);
						}else{
							badgeHelper.clearBadge(cardResp.getCardid());
						}
						// Success and failure both finish with RESULT_OK, so the caller cannot
						// tell whether the badge update reached the server.
						setResult(RESULT_OK);
						finish();
					}
					@Override
					public void onFailed(String failString) {
						Log.i(TAG, failString);
						setResult(RESULT_OK);
						finish();
					}
					
				});
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C9");
		mFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C10");
		mFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C12");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// All three actions are handled the same way. A notice whose "cardid" extra equals
				// this card's id reloads the list from the first page; notices for other cards are
				// ignored.
				if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C9")) {
					String cardid = intent.getExtras().getString("cardid");
					if(entityCardId.equals(cardid)){
						reloadConsumeList();
						Log.e(TAG, "ACTION_C9");
					}
					
				} else if(intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C10")){
					String cardid = intent.getExtras().getString("cardid");
					if(entityCardId.equals(cardid)){
						reloadConsumeList();
						Log.e(TAG, "ACTION_C10");
					}
				} else if(intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C12")){
					String cardid = intent.getExtras().getString("cardid");
					if(entityCardId.equals(cardid)){
						reloadConsumeList();
						Log.e(TAG, "ACTION_C12");
					}
				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	
	@Override
	void backClicked() {
		// While a load is showing, back cancels the request and stays on the screen; only a later
		// back reaches checkMsgUpdate.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null)
				cardService.cancel();
		}else {
			checkMsgUpdate();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The on-screen back button skips the loading check in backClicked and always goes
			// through checkMsgUpdate.
			checkMsgUpdate();
			break;
		default:
			break;
		}
	}


	@Override
	void reloadData() {
		
	}
	
	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
