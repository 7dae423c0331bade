/*
 * Shows a paged, pull-to-refresh list of promotion messages for the card passed in the launching
 * intent. Pages of twenty come from CardService, and a last id plus last datetime cursor marks
 * where the next page starts. Tapping a row opens a message, vote or event screen according to the
 * row's type, and that screen's result updates the tapped row in place. Local broadcasts about the
 * same card reset the cursor and reload the list, but only while this activity is in front. Going
 * back first reports pending badge counts through CheckMsgService, then finishes with RESULT_OK.
 */
package com.fennonor.cardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.SalesPromotionAdapter;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.entity.VoteItem;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SalesPromotionActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Paging cursor, where "0" means start from the first page; onFinish clears the list when
	 * last_id is still "0" at response time.
	 */
	private String last_id = "0";
	private String last_datetime = "0";
	/**
	 * Taken from cardResp; when it is null or empty, no initial request is made.
	 */
	private String bid;
	private static final String TAG = "MerchantsWorkActivity";
	private TextView tv_page_title;
	private ListView listView;
	private Button btn_back;
	private SalesPromotionAdapter adapter;
	/**
	 * The adapter is built over this same list object, so it must be changed in place, never
	 * replaced, for notifyDataSetChanged to show the changes.
	 */
	private List<SalesPromotionListResp> salesPromotionResps;
	private PullToRefreshListView mPullRefreshListView;

	private DisplayImageOptions options;

	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private CardService cardService;

	private BadgeHelper badgeHelper;
	private CardResp cardResp;
	/**
	 * Row last tapped; onActivityResult writes the child screen's result into it, and the change
	 * shows because the object is also held in salesPromotionResps.
	 */
	private SalesPromotionListResp resp;
	private CheckMsgService checkMsgService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);
		// initData must run first so cardResp is set, and prepareView must run before prepareData
		// because prepareData writes into tv_page_title.
		initData();
		prepareView();
		prepareData();
		// The receiver dereferences cardResp, so it is only registered when a card was passed in.
		if (cardResp != null) {
			registerNotice();
		}
	}

	private void initData() {
		cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_page_title = (TextView) findViewById(R.id.tv_page_title);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)

				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();

		salesPromotionResps = new ArrayList<SalesPromotionListResp>();
		adapter = new SalesPromotionAdapter(getApplicationContext(),
				salesPromotionResps, options, imageLoader);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();

		// Pulling down resets the cursor to reload from the top, while pulling up keeps the stored
		// cursor and appends the next page.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						last_id = "0";
						last_datetime = "0";
						prepareSalsePromotion();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						prepareSalsePromotion();
					}

				});
		// Centered placeholder text that the pull-to-refresh view shows while the list is empty.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20.0F);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// positions are shifted by one for the pull-to-refresh header
				resp = salesPromotionResps
						.get(position - 1);
				if (resp.getMsg_type().equals("msg")) {
					Intent intent = new Intent(SalesPromotionActivity.this,
							MsgDetailActivity.class);
					intent.putExtra("resp", resp);
					// All three screens share request code 2; onActivityResult tells their results
					// apart by result code instead.
					startActivityForResult(intent, 2);
				} else if (resp.getMsg_type().equals("vote")) {
					Intent intent = new Intent(SalesPromotionActivity.this,
							VoteActivity.class);
					intent.putExtra("resp", resp);
					startActivityForResult(intent, 2);
				} else if (resp.getMsg_type().equals("events")) {
					Intent intent = new Intent(SalesPromotionActivity.this,
							EventActivity.class);
					intent.putExtra("resp", resp);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	private void prepareData() {
		if(cardResp!=null){
			tv_page_title.setText(cardResp.getCardname());
			bid = cardResp.getBid();	
		} 
		if (bid != null && bid.length() > 0) {
			// The loading indicator is only shown for this first load; pull refreshes rely on the
			// list's own spinner.
			showLoading(getResources().getString(R.string.loading));
			prepareSalsePromotion();
		}
	}

	public void prepareSalsePromotion() {

		// Created once and reused, so backClicked can cancel the in-flight request on this same
		// instance.
		if (cardService == null)
			cardService = new CardService(getApplicationContext());
		if (cardResp != null)
			bid = cardResp.getBid();
		cardService.getSalesPromotionList(bid, last_datetime, last_id, "20",
				new GetListListener<SalesPromotionListResp>() {
					@Override
					public void onFinish(List<SalesPromotionListResp> data,
							String lastTime, String lastID) {
						hideLoading();
						// For example, a pull-down sets last_id to "0", and the reply of 20 rows
						// first empties the list, then adds the rows and moves the cursor to
						// lastID, so the next pull-up appends after them.
						if ("0".equals(last_id)) {
							salesPromotionResps.clear();
							Log.e(TAG, "onHeaderRefreshComplete");
						}
						// An empty page leaves the cursor unchanged, so a later pull-up asks for
						// the same position again.
						if (data != null && data.size() > 0) {
							last_id = lastID;
							last_datetime = lastTime;
							salesPromotionResps.addAll(data);
						}
						adapter.notifyDataSetChanged();
						// Must run on both success and failure, otherwise the refresh spinner
						// keeps spinning.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});

	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C1");
		intentFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C14");
		intentFilter.addAction("com.fennonor.cardtoon.notice.ACTION_C15");
		// All three actions are handled the same way: reload from the first page, but only when
		// ScreenManager reports this activity as current and the broadcast's cardid matches this
		// card.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C1")) {
					if (SalesPromotionActivity.this.equals(ScreenManager
							.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C1");
						}
					}
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C14")) {
					if (SalesPromotionActivity.this.equals(ScreenManager
							.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C14");
						}
					}
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C15")) {
					if (SalesPromotionActivity.this.equals(ScreenManager
							.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							last_id = "0";
							last_datetime = "0";
							prepareSalsePromotion();
							Log.e(TAG, "ACTION_C15");
						}
					}
				}
			}

		};
		// Paired with the unregister call in onDestroy.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Runs on every exit path: it either posts the card's pending counters and waits for the reply
	 * before finishing, or finishes at once.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null)
			badgeHelper = BadgeHelper.getBadgeHelper();
		// The badge is null when there is no card or the helper has no entry for it, and both
		// cases skip the server call.
		final CheckMsgResp badge = cardResp != null ? badgeHelper.getBadge(cardResp.getCardid()) : null;
		if (badge != null) {
			// The server is only contacted when at least one of the three counters shown on this
			// screen is positive.
			if (badge.getC1() > 0 || badge.getC14() > 0 || badge.getC15() > 0) {
				if (checkMsgService == null)
					checkMsgService = new CheckMsgService(
							getApplicationContext());
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardResp.getCardid());
				msgResp.setC1(badge.getC1());
				msgResp.setC14(badge.getC14());
				msgResp.setC15(badge.getC15());
				// The request body is msgResp.toString() wrapped in braces.
				String msg = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msg,
						new PostRecordResponseListener() {
							@Override
							public void onFinish(String succString) {
								Log.i(TAG, succString);
								// Zeroes only the three counters this screen covers; if the
								// badge's total is still positive afterwards, the entry is
								// updated, otherwise it is cleared.
								badge.setC1(0);
								badge.setC14(0);
								badge.setC15(0);
								if (badge.getTotal() > 0) {
									badgeHelper.updateBadge(
											cardResp.getCardid(), badge);
								} else {
									badgeHelper.clearBadge(cardResp.getCardid());
								}
								setResult(RESULT_OK);
								finish();
							}

							@Override
							public void onFailed(String failString) {
								Log.i(TAG, failString);
								// A failed report still closes the screen with RESULT_OK but
								// leaves the stored badge unchanged.
								setResult(RESULT_OK);
								finish();
							}
						});
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			checkMsgUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Back during a load cancels the request and stays on this screen; a further back then
		// runs checkMsgUpdate.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null) {
				cardService.cancel();
			}
		} else {
			checkMsgUpdate();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK returns only is_join, while result code 1 returns the full vote state; both
		// write into resp and then redraw the list.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			String is_join = data.getStringExtra("is_join");
			resp.getMsg_extinfo().setIs_join(is_join);
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2 && resultCode == 1) {
			@SuppressWarnings("unchecked")
			List<VoteItem> voteItems = (List<VoteItem>) data
					.getSerializableExtra("votes");
			String is_join = data.getStringExtra("is_join");
			List<String> voted_item = data.getStringArrayListExtra("voted_item");
			String voted_users = data.getStringExtra("voted_users");
			resp.getMsg_extinfo().getInfo().setVoted_users(voted_users);
			resp.getMsg_extinfo().setVoted_item(voted_item);
			resp.getMsg_extinfo().setIs_join(is_join);
			resp.getMsg_extinfo().setItem(voteItems);
			adapter.notifyDataSetChanged();
		}

	}
}
