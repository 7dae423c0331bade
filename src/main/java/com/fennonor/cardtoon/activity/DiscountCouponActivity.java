/*
 * Lists discount coupons in pages, either for one merchant (when a "bid" extra is given) or for
 * all merchants. loadData pages with the last_id/last_datetime cursor, where "0"/"0" means the
 * first page; pull-down, a local ACTION_C13 broadcast and an OK result from the detail screen all
 * reset the cursor and reload. Tapping a coupon opens DiscountCouponDetailActivity with request
 * code 1. Leaving the screen goes through checkMsgUpdate, which reports the C13 badge counts that
 * were read, clears them and finishes with RESULT_OK.
 */
package com.fennonor.cardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.DiscountCouponListAdapter;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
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

public class DiscountCouponActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DiscountCouponActivity";
	private Button btn_back;
	private String bid ;
	private String cardid;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	private TransactionBizInfoResp transactionBizInfoResp;
	
	private DiscountCouponListAdapter adapter;
	private DisplayImageOptions options;

	private List<DiscountCouponListResp> discountCouponListResps;
	private DiscountCouponService discountCouponService;
	/**
	 * Set in initData and forwarded to the detail screen on each item click.
	 */
	private int isDiscountCoupon;		//用于判断是商家的优惠券还是全部的优惠券  [0商家][1全部]
	private BadgeHelper badgeHelper;
	private CheckMsgService checkMsgService;
	
	/**
	 * Paging cursor sent with each request. Both values are "0" for the first page and are
	 * replaced by the values the server returns with each non-empty page.
	 */
	private String last_id = "0";
	private String last_datetime = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_activity);
		// initData must run first so bid and the coupon mode are set. prepareView must run before
		// prepareData, because the first load's callback uses the adapter and list view it
		// creates.
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}
	
	private void initData() {
		Intent intent=getIntent();
		bid=intent.getStringExtra("bid");
		cardid = intent.getStringExtra("cardid");
		if(bid!=null) {
			isDiscountCoupon=0;
		} else {
			isDiscountCoupon=1;
		}
	}

	private void prepareView(){
        btn_back= (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        
        Display display ;
      	display = getWindowManager().getDefaultDisplay();
      	
      	display.getWidth();
      	display.getHeight();
  		// The same placeholder is used while an image loads, for an empty URI and on failure.
  		// Images are cached in memory and on disc.
  		options = new DisplayImageOptions.Builder()
  				.showImageOnLoading(R.drawable.placeholder2)
  				.showImageForEmptyUri(R.drawable.placeholder2)
  				.showImageOnFail(R.drawable.placeholder2)
  				.cacheInMemory(true)
  				.cacheOnDisc(true)
  				.considerExifParams(true)
  				.build();
  		
  		discountCouponListResps = new ArrayList<DiscountCouponListResp>();
  		
  		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		
		// Pull-down resets the cursor and reloads page one; pull-up keeps the cursor and requests
		// the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_id = "0";
				last_datetime = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
			
		});
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(
				getResources().getString(R.string.tv_no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		
		
		// The adapter holds the same list object that loadData and onActivityResult change, so
		// notifyDataSetChanged is enough to show updates.
		adapter = new DiscountCouponListAdapter(getApplicationContext(), discountCouponListResps,
				options, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one above the backing list index, so every lookup here
				// uses position-1. The item's card number and bizcard are copied onto its bizinfo
				// before it is sent to the detail screen.
				transactionBizInfoResp = discountCouponListResps.get(position-1).getBizinfo();
				transactionBizInfoResp.setCardnum(discountCouponListResps.get(position-1).getCardnum());
				transactionBizInfoResp.setBizcard(discountCouponListResps.get(position-1).getBizcard());
				Log.i(TAG, "position = " +position);
				Intent intent = new Intent(DiscountCouponActivity.this, DiscountCouponDetailActivity.class);
				intent.putExtra("sn", discountCouponListResps.get(position-1).getSninfo().getSn());
				intent.putExtra("bizName", discountCouponListResps.get(position-1).getCoupon_info().getShop_name());
				intent.putExtra("transactionBizInfoResp", transactionBizInfoResp);
				intent.putExtra("isDiscountCoupon", isDiscountCoupon);
				
				startActivityForResult(intent, 1);
			}
		});
	}
	
	private void prepareData() {
		showLoading(getResources().getString(R.string.loading));
		loadData();
	}
	//加载优惠券的数据
	private void loadData(){
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		// Requests up to 20 coupons per page; a null bid asks for all merchants.
		discountCouponService.getDiscountCouponList(bid,last_id,last_datetime,"20", new GetListListener<DiscountCouponListResp>() {

			@Override
			public void onFinish(List<DiscountCouponListResp> data, String lastTime, String lastID) {
				hideLoading();
				// The cursor is tested before it is updated, so a first-page response replaces the
				// list and later pages append to it.
				if("0".equals(last_id)){
					discountCouponListResps.clear();
				}
				// An empty or null page leaves the cursor unchanged, so the next pull-up sends the
				// same request again.
				if(data!=null&&data.size()>0){
					if(bid==null) {
						LaughCardActivitiy.isMoreCoupon=true;
					}
					last_id = lastID;
					last_datetime = lastTime;
					discountCouponListResps.addAll(data);
				}
				adapter.notifyDataSetChanged();
				// Called on both success and failure so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DiscountCouponActivity.this, Message, false);
			}
		});
	}
	
	/**
	 * 注册广播
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this); 
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C13");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads from page one only when this activity is the one ScreenManager reports
				// as current; otherwise the broadcast is ignored.
				if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C13")&&DiscountCouponActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
					last_id = "0";
					last_datetime = "0";
					loadData();
					Log.e(TAG, "ACTION_C13");
				} 
				
			}

		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter); 
		
	}
	
	/**
	 * check任务,主要用户更新未读消息数量
	 */
	private void checkMsgUpdate() {
		// Every branch below ends with setResult(RESULT_OK) and finish(), some only after the
		// request returns. The server is contacted only when some C13 count is above zero.
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		if (cardid != null) {
			final CheckMsgResp badge = badgeHelper.getBadge(cardid);
			if (badge != null) {
				// With one card, only its C13 count is sent. On success the count is zeroed and
				// the badge is updated, or cleared when its total is 0; on failure the stored
				// badge is left unchanged.
				if (badge.getC13()>0) {
					
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(getApplicationContext());
					}
					
					CheckMsgResp msgResp = new CheckMsgResp();
					msgResp.setCardid(cardid);
					msgResp.setC13(badge.getC13());
					String msgs = "{"+msgResp.toString()+"}";
					checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
						
						@Override
						public void onFinish(String succString) {
							Log.i(TAG,succString);
							badge.setC13(0);
							if (badge.getTotal()>0) {
								badgeHelper.updateBadge(cardid, badge);
							} else {
								badgeHelper.clearBadge(cardid);
							}
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onFailed(String failString) {
							Log.i(TAG,failString);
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
			
			
		} else {
			// With no card id, each card with unread C13 adds an entry and has its local C13
			// zeroed before the request, whatever the result. For example, two cards with C13 of 2
			// and 3 give a total of 5 and a string "{a,b}" once the trailing comma is cut.
			Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
			if (badgeMap != null) {
				int total = 0;
				String msgs = "{";
				for(String key : badgeMap.keySet()) {
					if (badgeMap.get(key).getC13()>0) {
						CheckMsgResp msgResp = new CheckMsgResp();
						msgResp.setCardid(key);
						msgResp.setC13(badgeMap.get(key).getC13());
						total += msgResp.getC13();
						msgs += msgResp.toString()+",";
						badgeMap.get(key).setC13(0);
					}
				}
				// A total of 0 means nothing was added, so no request is sent and the screen just
				// finishes.
				if (total > 0) {
					msgs = msgs.substring(0,msgs.length()-1);
					msgs += "}";
					
					if (checkMsgService == null) {
						checkMsgService = new CheckMsgService(getApplicationContext());
					}
					checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {
						
						@Override
						public void onFinish(String succString) {
							Log.i(TAG,succString);
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onFailed(String failString) {
							Log.i(TAG,failString);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (isShowingLoading()) {
				Log.e(TAG, "hideLoading");
				hideLoading();
			}
			// The screen is not finished here; checkMsgUpdate finishes it, possibly after its
			// request returns.
			checkMsgUpdate();
			break;
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the coupon detail screen. RESULT_OK reloads from page one.
		// RESULT_CANCELED with data sets the card number to 1 on every listed coupon whose bid
		// matches the returned one, ignoring letter case, but only after a coupon has been tapped.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				last_id = "0";
				last_datetime = "0";
				loadData();
			}
			else if (resultCode == RESULT_CANCELED) {
				if(transactionBizInfoResp !=null&&data!=null){
					String bid =data.getStringExtra("bid");
					for(DiscountCouponListResp discountCouponBizListResp :discountCouponListResps){
						if(discountCouponBizListResp.getBid().equalsIgnoreCase(bid)){
							discountCouponBizListResp.setCardnum(1);
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	void reloadData() {
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed before the base class is torn down, so no broadcast reaches this
		// activity after it is destroyed.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	
	@Override
	void backClicked() {
		// While loading, back only hides the indicator and cancels the coupon request. Otherwise
		// it runs checkMsgUpdate, which finishes the screen.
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
