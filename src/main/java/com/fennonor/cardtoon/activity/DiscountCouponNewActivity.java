/*
 * Lists the user's coupons in pages of 20 through DiscountCouponService in a pull-to-refresh list,
 * opening a detail screen per coupon. On leaving, it reports the C13 counts to CheckMsgService
 * before finishing. onCreate reads the extras, builds the list and loads the first page under a
 * loading dialog. Pull-down, pull-up and a positive detail result all reload through loadData,
 * whose reply handling depends on the shared count field. The back button and the back key both
 * end in checkMsgUpdate, which finishes the screen itself.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.DiscountCouponNewListAdapter;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.DiscountCouponNewListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券（按券分组）。有 "bid" 时只列该商户的券，否则列全部；每页20条。
 * 离开时清除优惠券提醒（C13）：有 "cardid" 时只清该卡，否则清全部。
 */
public class DiscountCouponNewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DiscountCouponNewActivity";
	/**
	 * Request code of the detail screen; only its RESULT_OK reply triggers a reload.
	 */
	private static final int INTENT_ACTION_OPEN_DETAIL = 1;

	private Button btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private String bid;
	private String cardid;

	private DiscountCouponNewListAdapter adapter;
	private DisplayImageOptions options;
	private List<DiscountCouponNewListResp> discountCouponNewListResps;
	private DiscountCouponService discountCouponService;
	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;

	/**
	 * The open list takes the number of coupons already shown as its "count"; "0" asks for the
	 * first page, and a reply to it replaces the list.
	 */
	private String count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_activity);
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		cardid = intent.getStringExtra("cardid");
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();

		discountCouponNewListResps = new ArrayList<DiscountCouponNewListResp>();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at offset "0", so the reply replaces the list.
				count = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the rows after those shown: with 20 on screen, count is "20"
				// and the reply is appended.
				count = String.valueOf(discountCouponNewListResps.size());
				loadData();
			}
		});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// The empty view is a plain centered text, which the list shows while the adapter holds no
		// rows.
		mPullRefreshListView.setEmptyView(tv);

		// The adapter holds this same list, so loadData changes it in place and only needs
		// notifyDataSetChanged.
		adapter = new DiscountCouponNewListAdapter(getApplicationContext(), discountCouponNewListResps,
				options, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView maps the position to its item itself, counting any header rows. A
				// null item opens nothing.
				DiscountCouponNewListResp resp = (DiscountCouponNewListResp) listView.getItemAtPosition(position);
				if (resp != null) {
					Intent intent = new Intent(DiscountCouponNewActivity.this, DiscountCouponNewDetailActivity.class);
					intent.putExtra("discountCouponNewListResp", resp);
					startActivityForResult(intent, INTENT_ACTION_OPEN_DETAIL);
				}
			}
		});
	}

	private void prepareData() {
		// The loading dialog is shown only for the first load; pull refreshes use the list's own
		// indicator.
		showLoading(getResources().getString(R.string.loading));
		loadData();
	}

	private void loadData() {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		// A null bid is left out of the request, which asks for every shop's coupons.
		discountCouponService.getDiscountCouponNewList(bid, count, "20",
				new GetListListener<DiscountCouponNewListResp>() {

					@Override
					public void onFinish(List<DiscountCouponNewListResp> data, String lastTime, String lastID) {
						hideLoading();
						// count is read when the reply arrives, so the offset at that moment
						// decides whether the list is replaced.
						if ("0".equals(count)) {
							discountCouponNewListResps.clear();
						}
						if (data != null && data.size() > 0) {
							discountCouponNewListResps.addAll(data);
						}
						adapter.notifyDataSetChanged();
						// Stops the pull indicator; an empty page after the first adds nothing.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						// On failure the list keeps its rows, and only the indicator and the
						// dialog are stopped.
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(DiscountCouponNewActivity.this, Message, false);
					}
				});
	}

	/**
	 * Reports the shown C13 counts as read, then finishes with RESULT_OK whatever the outcome.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		if (cardid != null) {
			// Only this card's C13 is reported, and only when it is above zero; otherwise the
			// screen finishes at once.
			final CheckMsgResp badge = badgeHelper.getBadge(cardid);
			if (badge != null && badge.getC13() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardid);
				msgResp.setC13(badge.getC13());
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						// After a successful report the card's badge keeps its other counts, or is
						// cleared when none remain. On failure it is left untouched.
						badge.setC13(0);
						if (badge.getTotal() > 0) {
							badgeHelper.updateBadge(cardid, badge);
						} else {
							badgeHelper.clearBadge(cardid);
						}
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
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
			int total = 0;
			// Builds one text for all cards, zeroing each card's C13 in the map as its entry is
			// added.
			String msgs = "{";
			if (badgeMap != null) {
				for (String key : badgeMap.keySet()) {
					if (badgeMap.get(key).getC13() > 0) {
						CheckMsgResp msgResp = new CheckMsgResp();
						msgResp.setCardid(key);
						msgResp.setC13(badgeMap.get(key).getC13());
						total += msgResp.getC13();
						msgs += msgResp.toString() + ",";
						badgeMap.get(key).setC13(0);
					}
				}
			}
			if (total > 0) {
				// total > 0 means at least one entry was added, so the last character is a
				// trailing comma: "{a,b," becomes "{a,b}".
				msgs = msgs.substring(0, msgs.length() - 1) + "}";
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}
				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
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
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The button hides the dialog but, unlike the back key, does not cancel the request
			// before leaving.
			if (isShowingLoading()) {
				hideLoading();
			}
			checkMsgUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen answers RESULT_OK after coupons were given away: the counts changed.
		if (requestCode == INTENT_ACTION_OPEN_DETAIL && resultCode == RESULT_OK) {
			// A positive detail result reloads from the first page without the loading dialog.
			count = "0";
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Nothing to do here, because reloads go through loadData.
	 */
	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While loading, back only hides the dialog and cancels the pending reply, and the screen
		// stays. A second back then reports and leaves.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (discountCouponService != null) {
				discountCouponService.cancel();
			}
		} else {
			checkMsgUpdate();
		}
	}
}
