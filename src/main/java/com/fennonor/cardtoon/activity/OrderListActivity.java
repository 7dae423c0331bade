/*
 * Shows the orders that the card from the "cardResp" extra has at its shop, paged 20 at a time by
 * lastid, and opens an order's lines in a detail panel on the same screen. The list and the panel
 * take turns being visible: showOrderDetail hides the list and fetches the lines, and
 * hideOrderDetail brings the list back. Both the back button and system back close the panel
 * first, and only from the list does checkMsgUpdate run, reporting and clearing the card's C16
 * count before finishing with RESULT_OK. One OrderService serves both the list and the detail
 * requests, and backClicked cancels through it during either load.
 */
package com.fennonor.cardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.OrderDetailListAdapter;
import com.fennonor.app.adapter.OrderListAdapter;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.OrderDetailListResp;
import com.fennonor.app.entity.OrderInfoResp;
import com.fennonor.app.entity.OrderListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.OrderService;
import com.fennonor.app.wcf.listener.GetMutilResultListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表：extra "cardResp" 的会员卡在该商户的订单，每页20条，按 last_id 翻页。
 * 点击订单在本界面显示订单明细；离开时清除该卡的订单提醒（C16）。
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "OrderListActivity";

	private Button btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private LinearLayout layout_order_detail;
	private TextView tv_detail_orderno;
	private TextView tv_detail_totalprice;
	private TextView tv_detail_memo;
	private ListView lv_order_detail;

	private CardResp cardResp;
	/**
	 * The shop id taken from the card; it stays null when the extra is missing, and then nothing
	 * is loaded.
	 */
	private String bid;
	/**
	 * "0" asks for the first page; a reply to it replaces the list.
	 */
	private String lastid = "0";

	/**
	 * This list and orderDetailListResps are handed to their adapters and are only cleared and
	 * refilled, never replaced.
	 */
	private List<OrderListResp> orderListResps;
	private OrderListAdapter adapter;
	private List<OrderDetailListResp> orderDetailListResps;
	private OrderDetailListAdapter detailAdapter;

	private OrderService orderService;
	private CheckMsgService checkMsgService;
	private BadgeHelper badgeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		// initData must run first, because prepareData depends on bid.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		cardResp = (CardResp) getIntent().getSerializableExtra("cardResp");
		if (cardResp != null) {
			bid = cardResp.getBid();
		}
	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets the cursor so the reply replaces the list; a pull-up keeps it
				// and appends the next page.
				lastid = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);

		orderListResps = new ArrayList<OrderListResp>();
		adapter = new OrderListAdapter(getApplicationContext(), orderListResps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderListResp orderListResp = (OrderListResp) listView.getItemAtPosition(position);
				if (orderListResp != null) {
					showOrderDetail(orderListResp);
				}
			}
		});

		layout_order_detail = (LinearLayout) findViewById(R.id.layout_order_detail);
		tv_detail_orderno = (TextView) findViewById(R.id.tv_detail_orderno);
		tv_detail_totalprice = (TextView) findViewById(R.id.tv_detail_totalprice);
		tv_detail_memo = (TextView) findViewById(R.id.tv_detail_memo);
		lv_order_detail = (ListView) findViewById(R.id.lv_order_detail);
		orderDetailListResps = new ArrayList<OrderDetailListResp>();
		detailAdapter = new OrderDetailListAdapter(getApplicationContext(), orderDetailListResps);
		lv_order_detail.setAdapter(detailAdapter);
	}

	private void prepareData() {
		// Without a card there is no shop to ask; the empty view shows.
		if (bid != null && bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading));
			loadData();
		}
	}

	private void loadData() {
		if (orderService == null) {
			orderService = new OrderService(getApplicationContext());
		}
		orderService.getOrderList(bid, lastid, "20", new GetMutilResultListener<OrderListResp>() {

			@Override
			public void onFinish(List<OrderListResp> data, String lastID) {
				hideLoading();
				// The cursor is checked before it is overwritten: a reply to "0" replaces the rows
				// and any later reply is appended. Example: the first reply brings 20 rows and
				// sets lastid to its lastID; a pull-up sends that id and the next 20 are added
				// below.
				if ("0".equals(lastid)) {
					orderListResps.clear();
				}
				// An empty page keeps the old cursor, so the next pull-up asks for the same page
				// again.
				if (data != null && data.size() > 0) {
					lastid = lastID;
					orderListResps.addAll(data);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(OrderListActivity.this, Message, false);
			}
		});
	}

	/**
	 * 订单明细：订单头取自列表行，明细行由 getOrderInfo 读取
	 */
	private void showOrderDetail(OrderListResp orderListResp) {
		// The header comes from the row already in the list, so it shows at once while the lines
		// are still loading.
		tv_detail_orderno.setText("NO." + orderListResp.getOrderno());
		tv_detail_totalprice.setText(orderListResp.getTotalprice());
		tv_detail_memo.setText(orderListResp.getMemo());
		// The old lines are cleared before the panel shows, so the previous order's lines never
		// appear under the new header.
		orderDetailListResps.clear();
		detailAdapter.notifyDataSetChanged();
		layout_order_detail.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);

		if (orderService == null) {
			orderService = new OrderService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading));
		orderService.getOrderInfo(orderListResp.getId(),
				new GetTwoRecordListener<OrderInfoResp, List<OrderDetailListResp>>() {

					@Override
					public void onFinish(OrderInfoResp orderInfoResp, List<OrderDetailListResp> detailList) {
						hideLoading();
						// A null line list leaves the panel showing only the header.
						if (detailList != null) {
							orderDetailListResps.addAll(detailList);
						}
						detailAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(OrderListActivity.this, Message, false);
					}
				});
	}

	private void hideOrderDetail() {
		layout_order_detail.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Every branch ends with RESULT_OK and finish. A C16 count above zero is first reported to the
	 * server; on success it is zeroed locally and the badge is kept only while other counts remain.
	 */
	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// Without a card there is no badge to look up, so the screen simply finishes.
		final CheckMsgResp badge = cardResp != null ? badgeHelper.getBadge(cardResp.getCardid()) : null;
		if (badge != null && badge.getC16() > 0) {
			if (checkMsgService == null) {
				checkMsgService = new CheckMsgService(getApplicationContext());
			}
			// The payload is the object's toString wrapped in braces and carries only the card id
			// and the C16 count.
			CheckMsgResp msgResp = new CheckMsgResp();
			msgResp.setCardid(cardResp.getCardid());
			msgResp.setC16(badge.getC16());
			String msgs = "{" + msgResp.toString() + "}";
			checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					Log.i(TAG, succString);
					badge.setC16(0);
					if (badge.getTotal() > 0) {
						badgeHelper.updateBadge(cardResp.getCardid(), badge);
					} else {
						badgeHelper.clearBadge(cardResp.getCardid());
					}
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailed(String failString) {
					// A failed report still closes the screen and leaves the badge as it was.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button behaves like system back: it closes the panel first and leaves only
			// from the list.
			if (layout_order_detail.getVisibility() == View.VISIBLE) {
				hideOrderDetail();
			} else {
				checkMsgUpdate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While loading, back only hides the loader and cancels the request; from the order lines
		// it returns to the list; otherwise it leaves through checkMsgUpdate.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			// Both the list and the detail request go through orderService, so whichever one is
			// running is cancelled here.
			if (orderService != null) {
				orderService.cancel();
			}
		} else if (layout_order_detail.getVisibility() == View.VISIBLE) {
			hideOrderDetail();
		} else {
			checkMsgUpdate();
		}
	}
}
