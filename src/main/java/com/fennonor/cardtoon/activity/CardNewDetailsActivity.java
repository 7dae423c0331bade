/*
 * Shows one card's details as two swipeable pages, a QR code page and a details page, loaded
 * through CardService for the card id passed in the launching Intent. The load callback stores the
 * card, the business-switch response and the sub-branch list, and the fragments can fetch them
 * through the public getters. On the first load it builds the pages via a Handler message instead
 * of calling prepareView directly. When isNoticeReloadCardInfo is set, it only patches points and
 * amounts and refreshes the details fragment. onResume clears sharing state that the details
 * fragment sets when sharing leaves the app.
 */
package com.fennonor.cardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fennonor.app.adapter.ViewPagerAdapter;
import com.fennonor.app.entity.BizSwitchResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.SubBranchListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.CardNewDetailsFragment;
import com.fennonor.app.views.ui.CardQRCodeNewFragment;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardNewDetailsActivity extends BaseFragmentActivity implements
		OnClickListener, OnPageChangeListener {
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CardQRCodeNewFragment cardQRCodeNewFragment;

	private CardNewDetailsFragment cardNewDetailsFragment;

	private CardResp cardResp;
	private BizSwitchResp bizSwitchResp;
	private List<SubBranchListResp> subbranchDatas;
	private Button btn_back, btn_right;
	private TextView tv_no_online_card_info, tv_card_title;
	/**
	 * Last selected page position; -1 until the first selection.
	 */
	private int pageindex = -1;
	private String entityCardId;
	private BadgeHelper badgeHelper;

	private static final String TAG = "CardNewDetailsActivity";
	private BadgeView bv_coupon;
	private CardService cardService;
	/**
	 * Request code for the coupon screen, matched in onActivityResult to refresh the badge.
	 */
	private static int INTENT_ACTION_TO_DISCOUNT_COUPON = 1;
	private ImageView iv_guidance;
	public String shop_name;

	public boolean isNoticeReloadCardInfo;

	/**
	 * Created with no Looper argument, so it uses the creating thread's looper; prepareView
	 * therefore runs in a later turn of that message loop, not inside the load callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prepareView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_new_details_activity);
		ShareSDK.initSDK(this);
		initData();
	}

	/**
	 * 引导页
	 */
	private void isShowGuidancePage() {
		boolean isShow = SharePreferenceHelper.getGuidancePage(
				getApplicationContext(), "guidance_card_details");
		if (!isShow) {
			Log.i(TAG, "guidancePageIsShow");
			SharePreferenceHelper.setGuidancePage(getApplicationContext(),
					"guidance_card_details");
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
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_right = (Button) findViewById(R.id.btn_right);

		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(
				R.string.card_details_no_data));

		Intent intent = getIntent();
		entityCardId = intent.getStringExtra("cardid");
		if (entityCardId != null && entityCardId.length() > 0) {
			firstLoadData();
		} else {
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
		}
	}

	private void firstLoadData() {
		showLoading(getResources().getString(R.string.loading));
		loadCardInfo();
	}

	public void loadCardInfo() {
		if (cardService == null) {
			cardService = new CardService(getApplicationContext());
		}
		// The callback supplies the card at index 0, the business switch at 1 and the sub-branch
		// list at 2.
		cardService.getCardInfo(entityCardId, "2",
				new GetMultilParamsListener() {
					@Override
					public void onFinish(Object... params) {
						hideLoading();
						CardResp card = (CardResp) params[0];
						BizSwitchResp _bizSwitchResp = (BizSwitchResp) params[1];
						
						// Replaced on every callback, even when the card is null.
						subbranchDatas = (List<SubBranchListResp>) params[2];
						if (card != null) {
							// Keeps the stored object and copies points and amounts into it, so
							// any holder of getCardResp sees the new values. If no card was stored
							// yet it is stored, but the pages are not built on this path.
							if (isNoticeReloadCardInfo) {
								if (cardResp != null) {
									cardResp.setPoints(card.getPoints());
									cardResp.setAmounts(card.getAmounts());
									if (cardNewDetailsFragment != null) {
										cardNewDetailsFragment.resetData();
									}
								} else {
									cardResp = card;
								}
							} else {
								cardResp = card;
								// The first load builds the pages through the handler; the message
								// content is not read.
								handler.sendEmptyMessage(0);
							}
							// shop_name is taken from the card name on every non-null result, not
							// from the Intent.
							shop_name = cardResp.getCardname();
							Log.i(TAG, "shop_name = " + shop_name);
						} else {
							tv_no_online_card_info.setVisibility(View.VISIBLE);
							btn_right.setVisibility(View.GONE);
						}
						// A null switch response keeps the previous value instead of clearing it.
						if(_bizSwitchResp!=null){
							bizSwitchResp = _bizSwitchResp;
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
						ToastHelper.showMsg(CardNewDetailsActivity.this,
								Message, false);
					}

				});
	}

	/**
	 * Must run after cardResp is set, since it reads the card name. Each call appends two
	 * fragments to list.
	 */
	private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);// 显示在线刷卡和二维码刷卡

		btn_right.setText(getResources().getString(
				R.string.card_details_coupon));
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		TextView txt = (TextView) findViewById(R.id.txt_badge_coupon);
		// bv_coupon must exist before showBadgeView, which uses it without a null check.
		bv_coupon = new BadgeView(this, txt);
		showBadgeView();

		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getCardname());

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		cardQRCodeNewFragment = new CardQRCodeNewFragment();
		cardNewDetailsFragment = new CardNewDetailsFragment();
		list.add(cardQRCodeNewFragment);
		list.add(cardNewDetailsFragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// 设置同时缓存几个View
		viewPager.setOffscreenPageLimit(2);
		// On each selection it records the position, logs an analytics event and calls
		// slideIsvisibility on the fragment of the other page: selecting page 0 notifies the
		// details fragment, selecting page 1 notifies the QR fragment.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageindex = position;
				if (pageindex == 0) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第一页");
					cardNewDetailsFragment.slideIsvisibility();
				} else if (pageindex == 1) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第二页");
					cardQRCodeNewFragment.slideIsvisibility();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 判断引导页是否显示
		isShowGuidancePage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Calls finish() directly, so this button does not run the loading check and request
			// cancel in onBackPressed.
			finish();
			break;
		// cardResp is non-null here because the click listener is attached only in prepareView.
		// Only bid and cardid are passed, with no business name.
		case R.id.btn_right:
			MobclickAgent
					.onEvent(getApplicationContext(), "couponList", "卡详情:优惠券");

			Intent intent = new Intent(this, DiscountCouponNewActivity.class);
			intent.putExtra("bid", cardResp.getBid());
			intent.putExtra("cardid", cardResp.getCardid());
			this.startActivityForResult(intent,
					INTENT_ACTION_TO_DISCOUNT_COUPON);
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
		if (cardResp != null) {
			CheckMsgResp badgeResp = badgeHelper
					.getBadge(cardResp.getCardid());
			if (badgeResp != null) {
				if (badgeResp.getC13() > 0) {
					bv_coupon.setText(badgeResp.getC13() + "");
					bv_coupon.show();
				} else {
					bv_coupon.hide();
				}
			} else {
				bv_coupon.hide();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The badge is refreshed whatever resultCode the coupon screen returned.
		if (requestCode == INTENT_ACTION_TO_DISCOUNT_COUPON) {
			showBadgeView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public CardResp getCardResp() {
		return cardResp;
	}

	/**
	 * Both getters return null until the first load callback has run.
	 */
	public BizSwitchResp getBizSwitchResp() {
		return bizSwitchResp;
	}
	
	public List<SubBranchListResp> getSubbranchDatas() {
		return subbranchDatas;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * When the details fragment reports that its sharing flow left the app, the flag is cleared,
	 * IS_ON_SCREEN_OFF is stored as 0 and the inherited isBackIntoTheFrontDesk and isAppActive are
	 * reset before super.onResume runs.
	 */
	@Override
	protected void onResume() {
		if (cardNewDetailsFragment != null) {
			if (cardNewDetailsFragment.isJumpOutOfAppSharing()) {
				cardNewDetailsFragment.setJumpOutOfAppSharing(false);
				SharePreferenceHelper.setIntValue(getApplicationContext(),
						"IS_ON_SCREEN_OFF", 0);
				isBackIntoTheFrontDesk = false;
				isAppActive = false;

			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the ShareSDK session started in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		// Pressing back during a load hides the spinner and cancels the pending request. Unlike
		// the three-page screen, no result is set for the caller.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (cardService != null) {
				cardService.cancel();
			}
		}
		super.onBackPressed();
	}

}
