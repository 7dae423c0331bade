/*
 * Shows a store card the user does not hold yet, taken from the launching intent, and lets them
 * add it as a member card. initData reads the intent extras. Without a card it shows only a
 * no-data message and hides the right button; with one, prepareView sets up the title, a reminder
 * banner for recommended cards and a two-page pager. The right button opens a confirmation dialog
 * whose positive button calls TransactionService.addCard behind a loading indicator and finishes
 * with RESULT_OK on success. Back presses and destruction cancel the request if the loading
 * indicator is still showing.
 */
package com.fennonor.cardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.adapter.ViewPagerAdapter;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.NotCardDetailsFragment;
import com.fennonor.app.views.ui.NotCardQRcodeFragment;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线卡数据
 */
public class NotCardDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "NotCardDetailsActivity";
	private Button btn_back, btn_right;
	/**
	 * Mode switch: exactly "RecommendCard" gives the get-card button, reminder banner and guidance
	 * overlay; any other value, including null, gives the join-member button with no banner.
	 */
	private String cardType;
	private TextView tv_card_title, tv_no_online_card_info;
	private NotCardDetailsFragment cardDetailsFragment;
	private NotCardQRcodeFragment cardQRCodeFragment;
	/**
	 * Pager pages in adapter order, filled once in prepareView: index 0 is the QR code fragment,
	 * index 1 the details fragment.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Only read by the back button, where true sends RESULT_OK and false RESULT_CANCELED.
	 */
	private boolean isHasBadge;
	private CardStoreResp cardResp;
	/**
	 * Created on the first confirmed add and reused after that; onBackPressed and onDestroy cancel
	 * it while loading is shown.
	 */
	private TransactionService transactionService;
	private RelativeLayout layout_remind;
	private TextView tv_remind;
	private ImageView iv_remind_cancel ,iv_guidance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_card_details_activity);
		// Must run after setContentView, because initData looks up views by id.
		initData();
	}
	/**
	 * 判定是否需要显示引导页
	 */
	private void isShowGuidancePage() {
		// The "guidance_recommend_details" flag decides whether the overlay is set up; once it is
		// stored, later visits only log.
		if (SharePreferenceHelper.getGuidancePage(getApplicationContext(), "guidance_recommend_details")) {
			
			Log.i(TAG, "guidancePageIsShow");
		}else{
			//设置已经打开过
			SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_recommend_details");
			iv_guidance=(ImageView) findViewById(R.id.iv_guidance);
			iv_guidance.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the overlay hides it for the rest of this screen's life.
					iv_guidance.setVisibility(View.GONE);
				}
			});
			iv_guidance.setBackgroundResource(R.drawable.guidance_recommend_details);
			
		}
	}
	private void initData() {
		Intent intent = getIntent();
		// The card may be absent from the intent, so cardResp can be null and is checked just
		// below.
		cardResp = (CardStoreResp) intent.getSerializableExtra("CardStoreResp");
		cardType = intent.getStringExtra("CardType");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(R.string.card_details_no_data));
		// With no card the pager and its fragments are never created and the right button stays
		// hidden, so addMember cannot be reached.
		if (cardResp != null) {
			prepareView();
		}else
		{
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right = (Button) findViewById(R.id.btn_right);
			btn_right.setVisibility(View.GONE);
		}
		
	}
	private void prepareView() {
		
		tv_no_online_card_info.setVisibility(View.GONE);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		
		layout_remind = (RelativeLayout) findViewById(R.id.layout_remind);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		iv_remind_cancel = (ImageView) findViewById(R.id.iv_remind_cancel);
		iv_remind_cancel.setOnClickListener(this);
		// For a recommended card with discounts null, amounts null and points null, the banner
		// shows "0.0", "0.00" and "0" in their places, each part joined by commas and ending with
		// a full-width question mark.
		if ("RecommendCard".equals(cardType)) {
			
			// Only recommended cards can show the first-time guidance overlay.
			isShowGuidancePage();
			btn_right.setText(getResources().getString(R.string.card_details_get_card));
			layout_remind.setVisibility(View.VISIBLE);
			tv_remind.setText(getResources().getString(
					R.string.card_details_shop)
					+ cardResp.getName()
					+ getResources().getString(R.string.card_details_discount)
					+ (cardResp.getDiscounts() != null ? cardResp
							.getDiscounts() : "0.0")
					+ ","
					+ getResources().getString(R.string.card_details_amount)
					+ (cardResp.getAmounts() != null ? cardResp.getAmounts()
							: "0.00")
					+ ","
					+ getResources().getString(R.string.card_details_point)
					+ (cardResp.getPoints() != null ? cardResp.getPoints()
							: "0") + ","
					+ getResources()
							.getString(R.string.card_details_hurry_to_pick_up)
					+ "？");
		} else {
			btn_right.setText(getResources().getString(
					R.string.card_details_join_member));
			layout_remind.setVisibility(View.GONE);
		}
		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getName());
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		cardQRCodeFragment = new NotCardQRcodeFragment();
		cardDetailsFragment = new NotCardDetailsFragment();
		
		// Adding order fixes the page positions reported to onPageSelected: QR code at 0, details
		// at 1.
		list.add(cardQRCodeFragment);
		list.add(cardDetailsFragment);
		
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so swiping does not
		// destroy and rebuild them.
		viewPager.setOffscreenPageLimit(2);
		// Page changes reach this anonymous listener, not the activity's own OnPageChangeListener
		// methods further down.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stores the current page; pageindex stays -1 until the first selection.
				pageindex = position;
				if (pageindex == 0) {
					
					cardDetailsFragment.slideIsvisibility();
				} else if (pageindex == 1) {
					
					cardQRCodeFragment.slideIsvisibility();
				} 

				// Each selected page is logged to analytics with its own label.
				if (position == 0) {
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage",
							"第一页");
				} else if (position == 1) {
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage",
							"第二页");
				} else if (position == 2) {
					MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage",
							"第三页");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}


	/**
	 * Empty, because the anonymous listener set on the pager handles page changes.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	private int pageindex = -1;
	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// isHasBadge picks the result the caller receives before this screen closes.
			if (isHasBadge) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btn_right:{
			
			// The analytics label depends on whether the card came as a recommendation or from a
			// card-store search; then the add flow starts.
			if("RecommendCard".equals(cardType)){
				MobclickAgent.onEvent(getApplicationContext(), "addCard", "推荐卡领卡");
			}else{
				MobclickAgent.onEvent(getApplicationContext(), "addCard", "卡库搜索加会员卡");
			}
			addMember(cardResp);
			
		}
			break;
		case R.id.iv_remind_cancel:
			// Hides the reminder banner for the rest of this screen's life.
			layout_remind.setVisibility(View.GONE);
			break;

		}
	}

	private void addMember(CardStoreResp cardStoreResp) {
		// The confirmation dialog appears only when the card, its bid and its bizcard's cardid are
		// all non-null; otherwise the tap does nothing.
		if (cardStoreResp != null) {
			String bname = cardStoreResp.getName();
			final String bid = cardStoreResp.getBid();
			final String cardid = cardStoreResp.getBizcard().getCardid();
			if (bid != null && cardid != null) {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(
										R.string.ad_msg_detail_sure_add)
										+ bname
										+ getResources().getString(
												R.string.ad_msg_detail_card))
						.setTitle(
								getResources().getString(
										R.string.discount_coupon_details_activity_remind))
						.setPositiveButton(
								getResources().getString(R.string.btn_Ensure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Created lazily on the first confirmation.
										if (transactionService == null) {
											transactionService = new TransactionService(
													getApplicationContext());
										}

										// The loading indicator goes up before the request starts,
										// because onBackPressed and onDestroy use it to tell that
										// a request is pending and cancel it.
										showLoading(getResources().getString(
												R.string.txt_being_processed));
										transactionService.addCard(cardid, bid,
												"-1",
												new PostRecordResponseListener() {

													@Override
													public void onFinish(
															String succString) {
														hideLoading();
														ToastHelper.showMsg(
																NotCardDetailsActivity.this,
																succString,
																true);
														// Success ends the screen with RESULT_OK; onFailed
														// only shows the message and leaves the screen open
														// for a retry.
														setResult(RESULT_OK);
														finish();
													}

													@Override
													public void onFailed(
															String failString) {
														hideLoading();
														ToastHelper
																.showMsg(
																		NotCardDetailsActivity.this,
																		failString,
																		true);
													}
												});
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.btn_Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Cancelling only closes the dialog, and no request is
										// made.
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		}
	}

	@Override
	void reloadData() {

	}

	/**
	 * Returns the card read from the intent, or null when none was passed.
	 */
	public CardStoreResp getCardResp() {
		return cardResp;
	}
	@Override
	protected void onDestroy() {
		// The service is cancelled only while the loading indicator is visible, so a request that
		// has already finished is left alone.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Same cancel rule as onDestroy, applied before the default back handling closes the
		// screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
		}
		super.onBackPressed();
	}
}
