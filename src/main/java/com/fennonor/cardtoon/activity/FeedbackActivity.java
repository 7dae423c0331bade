/*
 * Lists the feedback for the "bid" extra in a pull-to-refresh list and lets a user with a saved
 * account submit new feedback. loadData pages through the server list with the lastid cursor, 20
 * entries at a time. Pull-down, a successful submit and a matching "ACTION_C7" local broadcast
 * each reset the cursor to "0" to reload from the top. Tapping a row opens FeedBackDetailsActivity
 * with that entry. Leaving goes through checkMsgUpdate, which reports the card's C7 badge count to
 * the server, clears it locally on success, and finishes with RESULT_OK on every path.
 */
package com.fennonor.cardtoon.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.FeedbackAdapter;
import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.FeedbackService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private Button btnAdd, btnBack;
	private EditText txtContent;
	private FeedbackAdapter apAdapter;
	private CheckMsgService checkMsgService;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	private List<FeedbackResp> feedbackResps;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Paging cursor. "0" requests the first page and makes loadData's callback clear the list; any
	 * other value asks for the page after that id.
	 */
	private String lastid = "0";
	/**
	 * Selects which feedback list is fetched and submitted to. When it is null or empty,
	 * prepareData starts no load.
	 */
	private String bid = "";
	/**
	 * Card id matched against "ACTION_C7" broadcasts and used as the key for BadgeHelper's badge.
	 */
	private String cardid = "";
	private BadgeHelper badgeHelper;
	private FeedbackService feedbackService;
	private static final String TAG = "FeedbackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		// initData runs first because prepareData reads bid. prepareView must also create the list
		// and adapter before any load callback touches them.
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}

	private void initData() {
		Intent data = getIntent();
		if (data != null) {
			this.bid = data.getStringExtra("bid");
			this.cardid = data.getStringExtra("cardid");
		}
	}

	private void prepareView() {
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtContent = (EditText) findViewById(R.id.txt_content);
		feedbackResps = new ArrayList<FeedbackResp>();
		apAdapter = new FeedbackAdapter(getApplicationContext(), feedbackResps);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.feedback_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to the first page; pull-up keeps lastid so it fetches the next
				// page.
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
		// Shown in place of the list whenever the adapter has no rows.
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(FeedbackActivity.this.getApplicationContext(), "feedbackDetail");
				// Details are started without asking for a result, so the code 7 that
				// FeedBackDetailsActivity sets is not received here.
				FeedbackResp feedback = (FeedbackResp) listView.getItemAtPosition(position);
				if (feedback != null) {
					Intent intent = new Intent(FeedbackActivity.this,
							FeedBackDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feedback", feedback);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			}
		});
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C7");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, cardid + " ACTION = " + intent.getAction() + "  "
						+ ScreenManager.getScreenManager().currentActivity().getLocalClassName());
				// Reloads only when this activity is ScreenManager's current one and the
				// broadcast's cardid matches. The local cardid shadows the field, hence
				// FeedbackActivity.this.cardid; a null field would throw on equals.
				if (intent.getAction().equals(
						"com.fennonor.cardtoon.notice.ACTION_C7")
						&& FeedbackActivity.this.equals(ScreenManager
								.getScreenManager().currentActivity())) {
					Bundle bundle = intent.getExtras();
					String cardid = bundle.getString("cardid");
					if (FeedbackActivity.this.cardid.equals(cardid)) {
						Log.e(TAG, "new feedback in notice");
						lastid = "0";
						loadData();
					}
				}
			}

		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void prepareData() {
		if (bid != null && bid.length() > 0) {
			showLoading(getResources().getString(R.string.loading));
			loadData();
		}
	}

	private void loadData() {
		if (feedbackService == null) {
			feedbackService = new FeedbackService(getApplicationContext());
		}
		feedbackService.getFeedbackList(lastid, "20", bid,
				new GetListListener<FeedbackResp>() {
					@Override
					public void onFinish(List<FeedbackResp> data,
							String lastTime, String lastID) {
						hideLoading();
						// The list is cleared in the callback rather than before the request, so
						// old rows stay visible until the first page arrives, and a failure keeps
						// them.
						if ("0".equals(lastid)) {
							feedbackResps.clear();
						}
						// Example: the first page returns 20 rows with lastID "57", so lastid
						// becomes "57" and the next pull-up appends the rows after "57". An empty
						// page leaves lastid unchanged.
						if (data != null && data.size() > 0) {
							lastid = lastID;
							feedbackResps.addAll(data);

						}
						apAdapter.notifyDataSetChanged();
						// Stops the pull indicator on both success and failure.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(FeedbackActivity.this, Message,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void submit() {
		Account account = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		// Submitting needs a saved account, whose mobile is sent together with the feedback.
		if (account == null) {
			ToastHelper.showMsg(this,
					getResources()
							.getString(
									R.string.setting_feedback_sure_you_landing),
					false);
		} else {

			String mobile = account.getMobile();
			String content = txtContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				ToastHelper.showMsg(this, getResources().getString(
						R.string.setting_feedback_insert_content), false);
			} else {
				if (feedbackService == null) {
					feedbackService = new FeedbackService(
							getApplicationContext());
				}
				showLoading(getResources().getString(
						R.string.account_reg_is_submitted));
				feedbackService.addFeedback(bid, content, mobile,
						new PostRecordResponseListener() {
							@Override
							public void onFinish(String succString) {
								hideLoading();
								// After success the input box is cleared and the list reloads from
								// the first page.
								txtContent.setText("");
								ToastHelper.showMsg(FeedbackActivity.this,
										succString, false);
								lastid = "0";
								loadData();
							}

							@Override
							public void onFailed(String failString) {
								hideLoading();
								ToastHelper.showMsg(FeedbackActivity.this,
										failString, false);
							}
						});
			}
		}
	}

	private void checkMsgUpdate() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// The badge counts for this card come from BadgeHelper.
		final CheckMsgResp badge = badgeHelper.getBadge(cardid);
		if (badge != null) {
			if (badge.getC7() > 0) {
				if (checkMsgService == null) {
					checkMsgService = new CheckMsgService(
							getApplicationContext());
				}
				// Only cardid and the C7 count are set on the request object; its toString is
				// wrapped in braces to form the posted payload.
				CheckMsgResp msgResp = new CheckMsgResp();
				msgResp.setCardid(cardid);
				msgResp.setC7(badge.getC7());
				String msgs = "{" + msgResp.toString() + "}";
				checkMsgService
						.checkMsgUpdate(msgs, new PostRecordResponseListener() {
							@Override
							public void onFinish(String succString) {
								Log.i(TAG, succString);
								// The local C7 count is zeroed only after the server accepts. The
								// badge is kept if its total stays above zero and removed
								// otherwise.
								badge.setC7(0);
								if (badge.getTotal() > 0) {
									badgeHelper.updateBadge(cardid, badge);
								} else {
									badgeHelper.clearBadge(cardid);
								}
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onFailed(String failString) {
								Log.i(TAG, failString);
								// A failed update still ends with RESULT_OK and finish, as every
								// other path here does, leaving the local badge unchanged.
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			checkMsgUpdate();
			break;
		case R.id.btn_add:
			MobclickAgent.onEvent(getApplicationContext(), "feedbackAdd");
			submit();
			break;

		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While loading, back hides the indicator and cancels feedbackService's request but stays
		// on this screen; otherwise it leaves through checkMsgUpdate.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (feedbackService != null) {
				feedbackService.cancel();
			}
		} else {
			checkMsgUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed before super.onDestroy runs.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

}
