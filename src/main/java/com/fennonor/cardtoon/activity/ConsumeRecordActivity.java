/*
 * Lists the consumption records of the card passed in the "cardResp" extra, loading them twenty at
 * a time through the last_id/last_datetime cursor; pull down reloads from the start and pull up
 * appends. The edit button toggles per-row delete buttons, and each delete calls the service and
 * then reloads the list. Tapping a record opens either a record detail screen or a message detail
 * screen whose result can trigger a reload. Local broadcasts for three notice actions reload the
 * list when they name this card, and both back paths go through checkMsgUpdate, which reports the
 * card's C3, C4 and C11 counts before finishing.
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
import android.widget.Toast;

import com.fennonor.app.adapter.ConsumeRecordAdapter;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.ConsumeListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.DelBtnOnClickListener;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ConsumeRecordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ConsumeRecordActivity";

	private ListView listView;
	private ConsumeRecordAdapter adapter;
	private Button btn_back, btn_edit;
	private List<ConsumeListResp> consumeListDatas;
	private String bid;
	private String entityCardId;
	private TextView tv_page_title;
	private PullToRefreshListView mPullRefreshListView;

	private CardService cardService;

	/**
	 * Paging cursor, where "0" for last_id marks a first-page request whose reply replaces the
	 * list instead of extending it. Both fields take the service's values after each non-empty
	 * page.
	 */
	private String last_id = "0";
	private String last_datetime = "0";
	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;

	private CardResp cardResp;

	private String shop_name;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);
		// initData must come first because prepareData reads bid and entityCardId from cardResp.
		// The receiver compares incoming card ids with entityCardId, which is set only when a card
		// was passed, so registerNotice is skipped without one.
		initData();
		prepareView();
		prepareData();
		if (cardResp != null) {
			registerNotice();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		cardResp = (CardResp) intent.getSerializableExtra("cardResp");
		shop_name = intent.getStringExtra("shop_name");
		Log.i(TAG, "shop_name = " + shop_name);
	}

	private void prepareView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(getResources().getString(R.string.consume_record_title));

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		btn_edit.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();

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
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);

		mPullRefreshListView.setEmptyView(tv);
		consumeListDatas = new ArrayList<ConsumeListResp>();
		adapter = new ConsumeRecordAdapter(getApplicationContext(), consumeListDatas);
		adapter.delBtnClick(new DelBtnOnClickListener() {

			@Override
			public void delFinsh(int position) {
				// The position indexes consumeListDatas directly because the adapter was built on
				// that same list.
				ConsumeListResp consumeResp = consumeListDatas.get(position);
				if (consumeResp != null) {
					delConsumeRecord(consumeResp.getTid());
				}
			}
		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ConsumeListResp consumeListResp = (ConsumeListResp) listView.getItemAtPosition(position);

				// Main type "1", compared ignoring case, opens the record detail screen with the
				// shop name written into the record. Any other type opens the message detail
				// screen by tid, started for a result.
				if ("1".equalsIgnoreCase(consumeListResp.getMaintype())) {
					Intent intent = new Intent(ConsumeRecordActivity.this, ConsumeRecordDetailActivity.class);

					Bundle bundle = new Bundle();
					consumeListResp.setName(shop_name);

					bundle.putSerializable("consumeListResp", consumeListResp);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ConsumeRecordActivity.this, MessageCenterDetailsActivity.class);
					intent.putExtra("tid", consumeListResp.getTid());
					startActivityForResult(intent, 1);
				}
			}

		});

	}

	private void prepareData() {

		if (cardResp != null) {

			this.bid = cardResp.getBid();
			this.entityCardId = cardResp.getCardid();
		}
		// Without a bid no request is made, and the empty list shows the no-data text.
		if (this.bid != null && this.bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading));
			prepareConsumeList();
		}
	}

	public void prepareConsumeList() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		String pagesize = "20";

		// Example: after reloadConsumeList both cursor values are "0". A reply of 20 records
		// clears the list, adds them and stores the returned cursor, so the next pull up asks for
		// the records after them. An empty or null reply keeps the cursor, so pulling up again
		// repeats the same request.
		cardService.getConsumeList(bid, last_datetime, last_id, pagesize, new GetListListener<ConsumeListResp>() {

			@Override
			public void onFinish(List<ConsumeListResp> data, String lastTime, String LastID) {
				hideLoading();
				if ("0".equals(last_id)) {
					consumeListDatas.clear();
				}

				if (data != null && data.size() > 0) {
					last_id = LastID;
					last_datetime = lastTime;
					consumeListDatas.addAll(data);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(ConsumeRecordActivity.this, Message, false);
			}
		});
	}

	private void reloadConsumeList() {
		// Resetting both cursor values makes the next reply replace the whole list. This is used
		// by pull down, after a delete, after the message screen returns RESULT_FIRST_USER and on
		// matching broadcasts.
		last_id = "0";
		last_datetime = "0";
		prepareConsumeList();
	}

	private void delConsumeRecord(String tid) {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.begin_delete));
		cardService.removeConsumeRecord(tid, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				hideLoading();
				// The list is reloaded from the first page instead of removing the row locally, so
				// the rows and the cursor match the server after the delete.
				reloadConsumeList();
				Toast.makeText(ConsumeRecordActivity.this, succString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				Toast.makeText(ConsumeRecordActivity.this, failString, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	void reloadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			checkMsgUpdate();
			break;
		case R.id.btn_edit:

			// The current mode is read from the button text: the btn_complate text hides the
			// delete buttons and the btn_edit text shows them. Text matching neither changes
			// nothing but still redraws the list.
			if (getResources().getString(R.string.btn_complate).equals(btn_edit.getText().toString())) {
				adapter.setShowBtnDelFlag(false);
				btn_edit.setText(getResources().getString(R.string.btn_edit));
			} else if (getResources().getString(R.string.btn_edit).equals(btn_edit.getText().toString())) {
				adapter.setShowBtnDelFlag(true);
				btn_edit.setText(getResources().getString(R.string.btn_complate));
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	void backClicked() {
		// A pending request is cancelled instead of leaving the screen; otherwise back takes the
		// same exit path as the back button.
		if (isShowingLoading())// 如果正在请求，则取消请求
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null)
				cardService.cancel();
		} else {
			checkMsgUpdate();
		}

	}

	private void checkMsgUpdate() {

		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}

		// Without a card there is no badge to report; this path runs on every exit.
		final CheckMsgResp badge = cardResp != null ? badgeHelper.getBadge(this.cardResp.getCardid()) : null;

		if (badge != null) {
			// A report is sent only when at least one of these three counts is above zero;
			// otherwise the screen finishes at once.
			if (badge.getC3() > 0 || badge.getC4() > 0 || badge.getC11() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(getApplicationContext());
				}

				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(this.cardResp.getCardid());
				msgResp.setC3(badge.getC3());
				msgResp.setC4(badge.getC4());
				msgResp.setC11(badge.getC11());
				// The service receives msgResp's toString output wrapped in braces.
				String msgs = "{" + msgResp.toString() + "}";

				checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						// Only the three reported counts are zeroed. If getTotal still reports
						// more than zero, the remaining counts are stored back; otherwise the
						// card's badge is cleared.
						badge.setC3(0);
						badge.setC4(0);
						badge.setC11(0);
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
						// A failed report still finishes with RESULT_OK and leaves the badge
						// counts as they were, so leaving the screen never waits on the request
						// succeeding.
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
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the detail screen read or deleted the record: the list is loaded afresh
		if (resultCode == RESULT_FIRST_USER) {
			reloadConsumeList();
		}
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C3");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C4");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C11");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// All three actions are handled alike. The list is reloaded only when
				// ScreenManager reports this activity as current and the broadcast's "cardid"
				// extra equals entityCardId; otherwise the notice is ignored.
				if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C3")) {
					if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {

						String cardid = intent.getExtras().getString("cardid");
						if (entityCardId.equals(cardid)) {
							ConsumeRecordActivity.this.reloadConsumeList();
							Log.e(TAG, "ACTION_C3");
						}
					}
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C4")) {
					if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (entityCardId.equals(cardid)) {
							ConsumeRecordActivity.this.reloadConsumeList();
							Log.e(TAG, "ACTION_C4");
						}
					}
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C11")) {
					if (ConsumeRecordActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
						String cardid = intent.getExtras().getString("cardid");
						if (entityCardId.equals(cardid)) {
							ConsumeRecordActivity.this.reloadConsumeList();
							Log.e(TAG, "ACTION_C11");
						}
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Both fields stay null when no card was passed and registerNotice never ran, and
		// unregistering is skipped then.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
