/*
 * Shows one card's details as three swipeable pages, loaded through CardService for the card id
 * passed in the launching Intent. onCreate sets the layout, starts ShareSDK and calls initData,
 * which either starts the load or shows the "no data" text when the id is missing or empty. The
 * load callback stores the result in cardResp; on the first load prepareView then builds the
 * pager, the coupon button and its badge. When isNoticeReloadCardInfo is set, a later load only
 * copies points and amounts into the stored card and asks the bar-code fragment to refresh. The
 * coupon screen is opened for a result so the badge count is refreshed when it returns.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.android.widget.viewpagerindicator.CirclePageIndicator;
import com.fennonor.app.adapter.ViewPagerAdapter;
import com.fennonor.app.entity.BizSwitchResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.CardBarCodeFragment;
import com.fennonor.app.views.ui.CardDetailsFragment;
import com.fennonor.app.views.ui.CardQRCodeFragment;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardDetailsActivity extends BaseFragmentActivity implements OnClickListener,OnPageChangeListener{
	private List<Fragment> list = new ArrayList<Fragment>();
	private CirclePageIndicator circlePageIndicator;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CardQRCodeFragment cardQRCodeFragment;
	private CardBarCodeFragment cardBarFragment;
	private CardDetailsFragment cardDetailsFragment;
	
	private CardResp cardResp;
	private Button btn_back,btn_right;
	private TextView tv_no_online_card_info,tv_card_title;
	private String entityCardId,bizName;
	private BadgeHelper badgeHelper;
	
	private static final String TAG = "CardDetailsActivity";
	private BadgeView bv_coupon;
	private CardService cardService;
	/**
	 * Request code for the coupon screen; onActivityResult compares against it to decide whether
	 * to refresh the badge.
	 */
	private static int INTENT_TO_DISCOUNTCOUPON_ACTIVITY = 1;
	private ImageView iv_guidance;
	public String shop_name;
	//////////////////刷卡
	public boolean isNoticeReloadCardInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_details_activity);
		ShareSDK.initSDK(this);
		initData();
	}
	
	/**
	 * 引导页
	 */
	private void isShowGuidancePage() {
		boolean isShow = SharePreferenceHelper.getGuidancePage(getApplicationContext(),
				"guidance_card_details");
		if (!isShow) {
			Log.i(TAG, "guidancePageIsShow");
			SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_card_details");
			iv_guidance = (ImageView) findViewById(R.id.iv_guidance);

			iv_guidance.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_guidance.setVisibility(View.GONE);
				}
			});
			iv_guidance.setBackgroundResource(R.drawable.guidance_card_details);
		}

	}

	private void initData() {
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_right=(Button) findViewById(R.id.btn_right);
		
		tv_no_online_card_info=(TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(R.string.card_details_no_data));
		
		Intent intent = getIntent();
		entityCardId = intent.getStringExtra("cardid");
		shop_name = intent.getStringExtra("shop_name");
		// With no id no request is made and cardResp stays null; the placeholder is shown and the
		// coupon button is hidden because its click handler reads cardResp.
		if(entityCardId!=null&&entityCardId.length()>0){
			firstLoadData();
		}else{
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner shown here is hidden in both onFinish and onFailed, and onBackPressed cancels
	 * the request while it is still showing.
	 */
	private void firstLoadData() {
		showLoading(getResources().getString(R.string.loading));
		loadCardInfo();
	}

	/**
	 * The service is created once and reused, so onBackPressed can cancel whichever request is in
	 * flight. The callback receives the card at index 0, the business switch at 1 and a list at 2;
	 * only the card is used here.
	 */
	public void loadCardInfo(){
		if(cardService==null){
			cardService=new CardService(getApplicationContext());
		}
		cardService.getCardInfo(entityCardId,"2",new GetMultilParamsListener() {
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				CardResp card = (CardResp) params[0];
				BizSwitchResp bizSwitchResp = (BizSwitchResp) params[1];
				@SuppressWarnings("unchecked")
				ArrayList<Object> list = (ArrayList<Object>) params[2];
				if (card != null) {
					// Keeping the stored object and copying two fields means anything already
					// holding the result of getCardResp sees the new points and amounts. If no
					// card was stored yet it is stored, but prepareView is not called on this
					// path.
					if(isNoticeReloadCardInfo){
						if(cardResp!=null){
							cardResp.setPoints(card.getPoints());
							cardResp.setAmounts(card.getAmounts());
							if(cardBarFragment!=null){
								cardBarFragment.resetData();
							}
						}else{
							cardResp=card;
						}
					}else{
						cardResp = card;
						prepareView();
					}
				}else{
					tv_no_online_card_info.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.GONE);
				}
				if (card != null) {
					Log.e("onfinish", String.valueOf(card.getBackimageurl()));
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				tv_no_online_card_info.setVisibility(View.VISIBLE);
				btn_right.setVisibility(View.GONE);
				ToastHelper.showMsg(CardDetailsActivity.this, Message, false);
			}

		});
	}

	 /**
	  * Must run after cardResp is set, since it reads the card name. Each call appends three
	  * fragments to list.
	  */
	 private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);//显示在线刷卡和二维码刷卡

		btn_right.setText(getResources().getString(
				R.string.card_details_coupon));
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		TextView txt = (TextView) findViewById(R.id.txt_badge_coupon);
		// bv_coupon must exist before showBadgeView, which uses it without a null check.
		bv_coupon = new BadgeView(this, txt);
		showBadgeView();
		
		tv_card_title=(TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getCardname());
		
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		this.circlePageIndicator = (CirclePageIndicator) this.findViewById(R.id.circlePageIndicator1);
		
		this.cardQRCodeFragment = new CardQRCodeFragment();
		this.cardBarFragment = new CardBarCodeFragment();
		this.cardDetailsFragment = new CardDetailsFragment();
		this.list.add(cardQRCodeFragment);
		this.list.add(cardBarFragment);
		this.list.add(cardDetailsFragment);
		this.adapter = new ViewPagerAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
		// 设置同时缓存几个View
		viewPager.setOffscreenPageLimit(2);
		// Logs one analytics event per selected page; positions 0 to 2 map to the three fragments
		// added above.
		circlePageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第一页");
				}else if(position==1){
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第二页");
				}else if(position==2){
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第三页");
				}
			}
		});
		this.circlePageIndicator.setViewPager(viewPager);
		//判断引导页是否显示
		isShowGuidancePage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;		
		// cardResp is non-null here because this listener is attached to btn_right only in
		// prepareView. The card name is sent as bizName.
		case R.id.btn_right:
			MobclickAgent.onEvent(getApplicationContext(), "couponList", "卡详情:优惠券");
			
			bizName=cardResp.getCardname();
			Intent intent=new Intent(this,DiscountCouponActivity.class);
			intent.putExtra("bid", cardResp.getBid());
			intent.putExtra("bizName", bizName);
			intent.putExtra("cardid",cardResp.getCardid());
			this.startActivityForResult(intent, INTENT_TO_DISCOUNTCOUPON_ACTIVITY);
			Log.e("bid", cardResp.getBid());
			break;
		default:
			break;
		}
	}

	@Override
	void reloadData() {
		
	}

	/**
	 * The badge number comes from getC13 of the BadgeHelper entry for this card: a value of 3
	 * shows "3", while 0, a negative value or a missing entry hides it. Nothing changes while
	 * cardResp is null.
	 */
	public void showBadgeView() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		if(cardResp!=null){
			CheckMsgResp badgeResp = badgeHelper.getBadge(cardResp.getCardid());
			if(badgeResp!=null){
				if(badgeResp.getC13()>0){
					bv_coupon.setText(badgeResp.getC13()+"");
					bv_coupon.show();
				}else{
					bv_coupon.hide();
				}
			}else{
				bv_coupon.hide();
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The badge is refreshed whatever resultCode the coupon screen returned.
		if(requestCode==INTENT_TO_DISCOUNTCOUPON_ACTIVITY){
			showBadgeView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public CardResp getCardResp() {
		return cardResp;
	}

	/**
	 * The activity's own page callbacks are empty; page tracking is done by the listener set in
	 * prepareView.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	protected void onDestroy() {
		// Stops the ShareSDK session started in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Pressing back during a load hides the spinner and cancels the request before leaving.
		// RESULT_OK is returned to the caller in every case.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null) {
				cardService.cancel();
			}
		}
		
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
}
