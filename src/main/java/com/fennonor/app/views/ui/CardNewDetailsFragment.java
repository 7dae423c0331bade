/*
 * Shows a loyalty card's detail page inside the host CardNewDetailsActivity: points, balance,
 * discount, the shop's profile, its branches, the newest promotion and per-card badge counts.
 * onCreateView looks up the views in prepareView and then fills them in prepareData from the card,
 * switch flags and branch list the activity already holds. If that card is non-null, it also
 * registers a local broadcast receiver. For matching notices the receiver asks the activity to
 * reload the card, and then runs checkMsg so the badges are redrawn. Taps go through one onClick
 * switch that opens the related screens, dials, shows a map or shares. The receiver is
 * unregistered in onDestroyView.
 */
package com.fennonor.app.views.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.entity.BizSwitchResp;
import com.fennonor.app.entity.BusinessInfoResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.entity.SubBranchListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.BtnOnClickListener;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.BookConsumeActivity;
import com.fennonor.cardtoon.activity.CardNewDetailsActivity;
import com.fennonor.cardtoon.activity.ChooseLoactionActivity;
import com.fennonor.cardtoon.activity.ConsumeRecordActivity;
import com.fennonor.cardtoon.activity.FeedbackActivity;
import com.fennonor.cardtoon.activity.ImageViewZoomActivity;
import com.fennonor.cardtoon.activity.OrderListActivity;
import com.fennonor.cardtoon.activity.PointConsumeRecordActivity;
import com.fennonor.cardtoon.activity.R;
import com.fennonor.cardtoon.activity.SalesPromotionActivity;
import com.fennonor.cardtoon.activity.SettingPolicyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardNewDetailsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "CardNewDetailsFragment";
	/**
	 * Request codes for startActivityForResult. onActivityResult ignores which one comes back and
	 * only refreshes the badges, so these values do not change behaviour here.
	 */
	private static int INTENT_ACTION_TO_SALES_PROMOTION = 2;
	private static int INTENT_ACTION_TO_BOOK_CONSUME = 3;
	private static int INTENT_ACTION_TO_FEEDBACK = 4;
	private static int INTENT_ACTION_TO_CONSUME_RECORD = 5;
	private static int INTENT_ACTION_TO_POINT_CONSUME_RECORD = 6;
	private static int INTENT_ACTION_TO_ORDER_LIST = 7;
	private CardService cardService;
	private CheckMsgService checkMsgService;
	/**
	 * Card read from the host activity in prepareData. When it is null, most fields stay unfilled,
	 * no receiver is registered and the click cases that need it do nothing.
	 */
	private CardResp cardResp;
	private SalesPromotionListResp salesPromotionListResp;
	private BusinessInfoResp businessInfoResp;
	private BizSwitchResp bizSwitchResp;
	private LinearLayout linearlayout;
	private RelativeLayout relativeLayout_branch;
	private RelativeLayout relativeLayout_ad, relativeLayout_intro;
	private TextView tv_ad_title, tv_ad_content, tv_point,
			tv_discount, tv_remaining,
			tv_blackboard, txt_shop_name, txt_shop_bid, txt_shop_intro,
			txt_shop_addr, txt_shop_tel;
	private Button btn_consume_order, btn_feedback, btn_shop_website, btn_share,
			btn_address_map,btn_order_list,btn_product_list;
	private ArrayList<SubBranchListResp> subbranchDatas;

	/**
	 * Built only when cardResp is non-null, and before prepareSalsePromotion runs, because both
	 * the logo and the promotion image load with these options.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CardNewDetailsActivity cardNewDetailsActivity;
	private CountDownTimer countDownTimer;
	private TextView tv_left_slide;
	private ImageView iv_ad_picture, iv_shop_logo;
	private LinearLayout linearlayout_promote, linearLayout_consume_order,
			linearLayout_feedback, linearLayout_product_list,
			linearLayout_order_list,linearLayout_share;
	private BadgeView bv_promote, bv_point, bv_remaining, bv_order,
			bv_consume_order, bv_feedback;
	private BadgeHelper badgeHelper;
	/**
	 * Set by an ACTION_C13 notice and consumed by the next checkMsg result, which then redraws the
	 * activity's badges instead of this fragment's.
	 */
	private boolean isCouponMsg;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Written by the share listener with the flag the share dialog reports, and exposed through
	 * the getter and setter at the end so the host can read and reset it.
	 */
	private boolean isJumpOutOfAppSharing = false;
	private RelativeLayout point_consume_layout,consume_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false, because the fragment manager attaches
		// the returned view itself.
		View view = inflater.inflate(R.layout.card_new_details_fragment,
				container, false);
		// prepareView must run first: prepareData and the callbacks it starts write straight into
		// the fields that prepareView assigns.
		prepareView(view);
		prepareData();
		// The receiver reads cardResp.getCardid() without a null check, so it is only registered
		// when a card exists. onDestroyView unregisters it only if it was created.
		if(cardResp!=null)
		{
			registerNotice();
		}
		return view;
	}

	/**
	 * Looks up every view and routes taps to onClick. For the buttons that sit inside a
	 * LinearLayout, both the button and its layout get the listener, so a tap on either works the
	 * same way. Each badge is wrapped around its target view so showBadgeView can fill it later.
	 */
	private void prepareView(View view) {

		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);

		relativeLayout_ad = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_ad);
		relativeLayout_ad.setOnClickListener(this);

		tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
		tv_ad_content = (TextView) view.findViewById(R.id.tv_ad_content);
		tv_left_slide = (TextView) view.findViewById(R.id.tv_left_slide);
		consume_layout = (RelativeLayout) view
				.findViewById(R.id.consume_layout);
		consume_layout.setOnClickListener(this);
		point_consume_layout = (RelativeLayout) view
							.findViewById(R.id.point_consume_layout);
		point_consume_layout.setOnClickListener(this);		
		tv_point = (TextView) view.findViewById(R.id.tv_point);
		tv_discount = (TextView) view.findViewById(R.id.tv_discount);
		tv_remaining = (TextView) view.findViewById(R.id.tv_remaining);
		tv_blackboard = (TextView) view.findViewById(R.id.text_blackboard);

		TextView txt_promote = (TextView) view
				.findViewById(R.id.txt_badge_promote);
		// The promotion, point and balance badges hang on separate placeholder TextViews and are
		// centred on them. The feedback, booking and order badges attach directly to their buttons
		// with the default position.
		bv_promote = new BadgeView(getActivity(), txt_promote);
		bv_promote.setBadgePosition(BadgeView.POSITION_CENTER);

		TextView txt_point = (TextView) view.findViewById(R.id.txt_badge_point);
		bv_point = new BadgeView(getActivity(), txt_point);
		bv_point.setBadgePosition(BadgeView.POSITION_CENTER);

		TextView txt_remaining = (TextView) view
				.findViewById(R.id.txt_badge_remaining);
		bv_remaining = new BadgeView(getActivity(), txt_remaining);
		bv_remaining.setBadgePosition(BadgeView.POSITION_CENTER);

		iv_ad_picture = (ImageView) view.findViewById(R.id.iv_ad_picture);
		iv_ad_picture.setOnClickListener(this);
		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		iv_shop_logo.setOnClickListener(this);
		txt_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		txt_shop_bid = (TextView) view.findViewById(R.id.tv_shop_bid);

		btn_shop_website = (Button) view.findViewById(R.id.btn_shop_website);
		btn_shop_website.setOnClickListener(this);
		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		txt_shop_addr = (TextView) view.findViewById(R.id.txt_shop_addr);
		relativeLayout_intro = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_intro);
		txt_shop_intro = (TextView) view.findViewById(R.id.txt_shop_intro);
		btn_address_map = (Button) view.findViewById(R.id.btnMap);
		btn_address_map.setOnClickListener(this);

		relativeLayout_branch = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_branch);

		linearlayout_promote = (LinearLayout) view
				.findViewById(R.id.linearlayout_promote);

		linearLayout_feedback = (LinearLayout) view
				.findViewById(R.id.linearLayout_feedback);
		btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
		linearLayout_feedback.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		bv_feedback = new BadgeView(getActivity(), btn_feedback);

		linearLayout_consume_order = (LinearLayout) view
				.findViewById(R.id.linearLayout_consume_order);
		btn_consume_order = (Button) view.findViewById(R.id.btn_consume_order);
		linearLayout_consume_order.setOnClickListener(this);
		btn_consume_order.setOnClickListener(this);
		bv_consume_order = new BadgeView(getActivity(), btn_consume_order);

		linearLayout_product_list = (LinearLayout) view
				.findViewById(R.id.linearLayout_product_list);
		btn_product_list = (Button) view.findViewById(R.id.btn_product_list);
		linearLayout_product_list.setOnClickListener(this);
		btn_product_list.setOnClickListener(this);

		linearLayout_order_list = (LinearLayout) view
				.findViewById(R.id.linearLayout_order_list);
		btn_order_list = (Button) view.findViewById(R.id.btn_order_list);
		linearLayout_order_list.setOnClickListener(this);
		btn_order_list.setOnClickListener(this);
		bv_order = new BadgeView(getActivity(), btn_order_list);
		
		linearLayout_share = (LinearLayout) view.findViewById(R.id.linearLayout_share);
		btn_share = (Button) view.findViewById(R.id.btn_share);
		
		linearLayout_share.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		// hides the slide hint three seconds after it is shown
		countDownTimer = new CountDownTimer(3 * 1000, 1 * 1000) {

			// The timer ticks once a second, but only onFinish does anything; that is the point
			// where the slide hint goes away.
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				tv_left_slide.setVisibility(View.GONE);

			}
		};

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (null != tv_left_slide) {
			if (isVisibleToUser && tv_left_slide.getVisibility() == View.VISIBLE) {
				countDownTimer.start();
			}
		}
	}

	/**
	 * Lets the host hide the slide hint at once, without waiting for the timer. Nothing happens if
	 * the view does not exist yet.
	 */
	public void slideIsvisibility() {
		if (null != tv_left_slide) {
			tv_left_slide.setVisibility(View.GONE);
		}
	}

	/**
	 * for subbranchDatas addView
	 * */

	private void addSubBranchView() {

		// Adds one row per branch to linearlayout, in list order. prepareData calls this only when
		// the list is non-empty.
		for (final SubBranchListResp subBranchListResp : subbranchDatas) {

			// The row is inflated with a null parent and then added to linearlayout with addView
			// below.
			View addView = LayoutInflater.from(getActivity()).inflate(
					R.layout.subbranch_list_item, null);
			TextView txt_shop_name = (TextView) addView
					.findViewById(R.id.txt_shop_name);
			TextView txt_shop_tel = (TextView) addView
					.findViewById(R.id.txt_shop_tel);
			TextView txt_shop_addr = (TextView) addView
					.findViewById(R.id.txt_shop_addr);
			Button btnMap = (Button) addView.findViewById(R.id.btnMap);

			txt_shop_name.setText(subBranchListResp.getName());
			String tel = subBranchListResp.getTel();
			// A branch with no phone number keeps the row layout's plain style and text. Only a
			// non-empty number gets the blue button background.
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setBackgroundResource(R.drawable.global_blue_btn);
				txt_shop_tel.setText(tel);
			}
			txt_shop_addr.setText(subBranchListResp.getAddr());

			txt_shop_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is checked again at tap time, so tapping a row with no phone
					// number does nothing.
					if (StringUtils.isNotEmpty(subBranchListResp.getTel())) {
						PhoneCallHelper.makePhoneCall(
								subBranchListResp.getTel(), getActivity());
					}
				}
			});

			btnMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each coordinate starts at a fixed default and keeps it unless the branch
					// value is non-empty, parses as a double and is greater than zero. For
					// example, a latitude of "39.5" is used as is, while "", "0" or "-3" leave the
					// default.
					double Lat = 40.128181;
					double Lon = 116.009533;
					try {
						if (StringUtils.isNotEmpty(subBranchListResp
								.getLatitude())
								&& Double.parseDouble(subBranchListResp
										.getLatitude()) > 0) {

							Lat = Double.parseDouble(subBranchListResp
									.getLatitude());
						} else {
							Lat = 40.128181;
						}
						if (StringUtils.isNotEmpty(subBranchListResp
								.getLongitude())
								&& Double.parseDouble(subBranchListResp
										.getLongitude()) > 0) {
							Lon = Double.parseDouble(subBranchListResp
									.getLongitude());

						} else {
							Lon = 116.009533;
						}
					} catch (Exception e) {
						Log.i(TAG, e.toString());
					}

					Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);

					// ChooseLoactionActivity receives the two coordinates as doubles plus the
					// branch name and address under the keys "Lat", "Lon", "shop" and "address".
					// The shop's own map button sends the same keys.
					Intent intent = new Intent(getActivity(),
							ChooseLoactionActivity.class);
					intent.putExtra("Lat", Lat);
					intent.putExtra("Lon", Lon);
					intent.putExtra("shop", subBranchListResp.getName());
					intent.putExtra("address", subBranchListResp.getAddr());
					startActivity(intent);
				}
			});

			linearlayout.addView(addView);
		}
	}

	private void prepareData() {

		// A new list is made on every call, so branch data never carries over from an earlier
		// view. The rows themselves are appended to whatever linearlayout already holds.
		subbranchDatas = new ArrayList<SubBranchListResp>();

		// The cast means this fragment only works inside CardNewDetailsActivity. That activity
		// supplies the card, the business switch flags and the branch list.
		cardNewDetailsActivity = (CardNewDetailsActivity) getActivity();
		cardResp = cardNewDetailsActivity.getCardResp();
		bizSwitchResp = cardNewDetailsActivity.getBizSwitchResp();
		List<SubBranchListResp> datas = cardNewDetailsActivity
				.getSubbranchDatas();
		// The branch section is shown only when at least one branch exists; a null or empty list
		// hides it.
		if (datas != null && datas.size() > 0) {
			subbranchDatas.addAll(datas);
			addSubBranchView();
			relativeLayout_branch.setVisibility(View.VISIBLE);
		} else {
			relativeLayout_branch.setVisibility(View.GONE);
		}

		if (cardResp != null) {

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header)
					.showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();

			// Starts the asynchronous promotion request. Its callback fills the promotion block
			// later, once options has been built above.
			prepareSalsePromotion();
			
			tv_point.setText(cardResp.getPoints());
			// A discount is shown only when the field is non-empty. A value from 1 to 99 is
			// divided by ten and followed by the add_card_discount text, for example "85" becomes
			// 8.5 plus that text. Zero, 100 or anything outside that range shows the fixed
			// card_discount text instead.
			if (StringUtils.isNotEmpty(cardResp.getDiscounts())) {
				if (Integer.parseInt(cardResp.getDiscounts().trim()) > 0
						&& Integer.parseInt(cardResp.getDiscounts().trim()) < 100) {
					tv_discount.setText(Double.parseDouble(cardResp
							.getDiscounts()) / 10
							+ getResources().getString(R.string.add_card_discount));
				} else {
					tv_discount.setText(getResources().getString(
							R.string.card_discount));
				}

			}

			tv_remaining.setText(cardResp.getAmounts());

			// The memo sits on the business info, which may be missing. In that case memo is null
			// and the blackboard is hidden.
			String memo = cardResp.getBusinessinfo() != null ? cardResp
					.getBusinessinfo().getMemo() : null;
			if (StringUtils.isNotEmpty(memo)) {
				tv_blackboard.setVisibility(View.VISIBLE);
				tv_blackboard.setText(memo);
			} else {
				tv_blackboard.setVisibility(View.GONE);
			}

			// A scrolling movement method lets a long memo scroll inside the TextView instead of
			// being clipped.
			tv_blackboard.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			showBadgeView();

			businessInfoResp = cardResp.getBusinessinfo();
			if (businessInfoResp != null) {
				// The logo is loaded from the network only if StringUtils accepts it as an image
				// URL. Otherwise the default header drawable is set as the background.
				if (StringUtils.isImageUrl(businessInfoResp.getLogourl())) {
					imageLoader.displayImage(businessInfoResp.getLogourl(),
							iv_shop_logo, options);
				} else {
					iv_shop_logo.setBackgroundResource(R.drawable.default_header);
				}
				txt_shop_name.setText(businessInfoResp.getName());
				txt_shop_bid.setText(businessInfoResp.getBid());
				
				String intro = businessInfoResp.getIntro();
				
				if(StringUtils.isNotEmpty(intro)){
					txt_shop_intro.setText(intro);
					relativeLayout_intro.setVisibility(View.VISIBLE);
				}
				else
				{
					relativeLayout_intro.setVisibility(View.GONE);
				}
				
				// The website button is only ever made visible here and never hidden. With no
				// website it keeps whatever visibility the layout gives it.
				if (StringUtils.isNotEmpty(businessInfoResp.getWebsite())) {
					btn_shop_website.setVisibility(View.VISIBLE);
				}

				String tel = businessInfoResp.getTel();
				if (tel != null && tel.length() > 0) {
					txt_shop_tel.setBackgroundResource(R.drawable.global_blue_btn);
					txt_shop_tel.setText(tel);
				}
				txt_shop_addr.setText(businessInfoResp.getAddress());

				// A production switch of "1" shows both the product list and the order list, and
				// "0" hides both. Any other value, or a null bizSwitchResp, leaves them as the
				// layout defines.
				if (bizSwitchResp != null) {
					if ("1".equalsIgnoreCase(bizSwitchResp.getProduction())) {
						linearLayout_product_list.setVisibility(View.VISIBLE);
						linearLayout_order_list.setVisibility(View.VISIBLE);
					} else if ("0".equalsIgnoreCase(bizSwitchResp.getProduction())) {
						linearLayout_product_list.setVisibility(View.GONE);
						linearLayout_order_list.setVisibility(View.GONE);
					}

				}

			}
		}

	}

	/**
	 * Listens on the app-local broadcast bus for the card notice actions below. It only reacts
	 * while the host activity is the current screen.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// 设置接收广播的类型
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C1");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C3");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C4");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C5");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C7");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C9");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C10");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C11");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C12");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C13");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C14");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C15");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_C16");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// ScreenManager's current activity has to be this fragment's host, so notices that
				// arrive while another screen is in front are ignored entirely, including the
				// badge refresh.
				if (getActivity().equals(
						ScreenManager.getScreenManager().currentActivity())) {
					// The flag is set before and cleared right after the checkMsg call below, so
					// it is true only while that call itself runs.
					CheckMsgService.isNotMainActivityDownload = true;
					if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_C1")) {
						Log.e(TAG, "ACTION_C1");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C3")) {
						String cardid = intent.getExtras().getString("cardid");

						// C3, C4, C9 to C12 and C16 reload the card only when the notice's
						// "cardid" extra matches this card. A missing extra gives null, and equals
						// then returns false.
						if (cardResp.getCardid().equals(cardid)) {
							// The activity's flag is set before loadCardInfo so the activity can
							// tell this reload was caused by a notice.
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C3");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C4")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C4");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C5")) {
						Log.e(TAG, "ACTION_C5");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C7")) {
						Log.e(TAG, "ACTION_C7");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C9")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C9");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C10")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C10");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C11")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C11");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C12")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C12");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C13")) {
						// C13 does not reload the card. It only marks that the next badge refresh
						// belongs to the activity.
						isCouponMsg = true;
						Log.e(TAG, "ACTION_C13");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C14")) {
						Log.e(TAG, "ACTION_C14");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C15")) {
						Log.e(TAG, "ACTION_C15");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C16")) {
						String cardid = intent.getExtras().getString("cardid");

						if (cardResp.getCardid().equals(cardid)) {
							cardNewDetailsActivity.isNoticeReloadCardInfo = true;
							cardNewDetailsActivity.loadCardInfo();
						}
					}
					// Every action in the filter reaches this point, including those that only
					// log, so any notice leads to a fresh badge check.
					checkMsg();
					CheckMsgService.isNotMainActivityDownload = false;
				}
			}
		};
		// 动态注册：调用LocalBroadcastManager的registerReceiver（）方法
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * The service is created once with the application context and reused. Its result picks which
	 * badges to redraw: the activity's after a coupon notice, this fragment's otherwise.
	 */
	private void checkMsg() {
		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getActivity()
					.getApplicationContext());
		}

		checkMsgService.checkMsg(new PostRecordResponseListener() {

			@Override
			public void onFinish(String data) {
				if (isCouponMsg) {
					// The flag is cleared before the redraw, so only one refresh is routed to the
					// activity per C13 notice.
					isCouponMsg = false;

					cardNewDetailsActivity.showBadgeView();

				} else {
					showBadgeView();
				}

			}

			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
			}
		});
	}

	/**
	 * Redraws points and balance from the cardResp read in prepareData. It does not fetch a new
	 * card from the activity, so it shows only what that object holds when called.
	 */
	public void resetData() {
		if (cardResp != null) {
			tv_point.setText(cardResp.getPoints());
			tv_remaining.setText(cardResp.getAmounts());
		}
	}

	/**
	 * Requires a non-null cardResp, because its bid is read at once. In the callback only the
	 * first promotion returned is shown.
	 */
	public void prepareSalsePromotion() {
		if (cardService == null) {
			cardService = new CardService(getActivity()
					.getApplicationContext());
		}

		// The bid is sent with the fixed arguments "0", "0", "1".
		cardService.getSalesPromotionList(cardResp.getBid(), "0", "0", "1",
				new GetListListener<SalesPromotionListResp>() {

					@Override
					public void onFinish(List<SalesPromotionListResp> datas,
							String lastTime, String lastID) {
						// An empty result or a failure hides the whole promotion block. When items
						// are returned, only item zero fills the title, content and picture, and
						// that item is kept for the picture's zoom tap.
						if (datas.size() > 0) {
							linearlayout_promote.setVisibility(View.VISIBLE);

							salesPromotionListResp = datas.get(0);
							if (salesPromotionListResp != null) {
								String imageurl = salesPromotionListResp
										.getImageurl();
								if (StringUtils.isImageUrl(imageurl)) {
									iv_ad_picture.setVisibility(View.VISIBLE);
									imageLoader.displayImage(imageurl,
											iv_ad_picture, options);
								} else {
									// A promotion without a usable image URL hides the picture
									// view. The default drawable is set on it as well, but it is
									// not shown while the view is gone.
									iv_ad_picture.setVisibility(View.GONE);
									iv_ad_picture
											.setBackgroundResource(R.drawable.default_header);
								}

								tv_ad_title.setText(salesPromotionListResp
										.getTitle());
								tv_ad_content.setText(salesPromotionListResp
										.getContent());

							}
						} else {
							linearlayout_promote.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailed(String Message) {
						linearlayout_promote.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Reads this card's counts from the shared BadgeHelper instance. Each badge is shown with its
	 * count when that count is above zero and hidden otherwise. If cardResp is null, the badges
	 * are left unchanged.
	 */
	private void showBadgeView() {
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}

		if (cardResp != null) {
			CheckMsgResp msgResp = badgeHelper.getBadge(cardResp.getCardid());
			if (msgResp != null) {
				if (msgResp.getMsgCount() > 0) {
					// The promotion badge shows the count followed by a text resource, for example
					// a count of 3 gives "3" plus the new-promotion text. The other badges show
					// only the number.
					bv_promote.setText(msgResp.getMsgCount()
							+ getResources().getString(
									R.string.card_new_detail_fragment_new_promotion));
					bv_promote.show();
				} else {
					bv_promote.hide();
				}

				if (msgResp.getPointCount() > 0) {
					bv_point.setText(String.valueOf(msgResp.getPointCount()));
					bv_point.show();
				} else {
					bv_point.hide();
				}

				if (msgResp.getBalanceCount() > 0) {
					bv_remaining.setText(String.valueOf(msgResp.getBalanceCount()));
					bv_remaining.show();
				} else {
					bv_remaining.hide();
				}

				//C5
				if (msgResp.getC5() > 0) {
					bv_consume_order.setText(String.valueOf(msgResp.getC5()));
					bv_consume_order.show();
				} else {
					bv_consume_order.hide();
				}
				
				//C7
				if (msgResp.getC7() > 0) {
					bv_feedback.setText(String.valueOf(msgResp.getC7()));
					bv_feedback.show();
				} else {
					bv_feedback.hide();
				}
				
				//c16
				if (msgResp.getC16() > 0) {
					bv_order.setText(String.valueOf(msgResp.getC16()));
					bv_order.show();
				} else {
					bv_order.hide();
				}
				

			} else {
				// With no badge record for this card, all six badges are hidden.
				bv_promote.hide();
				bv_point.hide();
				bv_remaining.hide();
				bv_consume_order.hide();
				bv_feedback.hide();
				bv_order.hide();
			}
		}
	}

	/**
	 * Opens the shop's website in SettingPolicyActivity with the shop name as the title. An empty
	 * website returns without doing anything.
	 */
	private void openWebsite() {
		if (businessInfoResp != null) {
			String addr = businessInfoResp.getWebsite();
			String title = businessInfoResp.getName();
			if (StringUtils.isEmpty(addr)) {
				return;
			}
			if (!addr.contains("http://") && !addr.contains("https://")) {
				addr = "http://" + addr;
			}
			Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
			intent.putExtra("addr", addr);
			intent.putExtra("title", title);
			intent.putExtra("isshop", "true");
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the product-list page address from the shop's bid and the token saved in shared
	 * preferences. It opens that address in SettingPolicyActivity with the product-list title and
	 * isloading set to 1.
	 */
	private void openProductListWebsite() {
		if (businessInfoResp != null) {
			String token = SharePreferenceHelper.getToken(getActivity());
			String addr = "https://api.vendor.example/production/index.html?bid=" + businessInfoResp.getBid() + "&token=" + token;
			String title = getResources().getString(R.string.card_new_detail_fragment_product_list);
			Log.i(TAG, "ORDER_LIST_URL bid = " + businessInfoResp.getBid());
			
			if (StringUtils.isEmpty(addr)) {
				return;
			}
			if (!addr.contains("https://")) {
				addr = "https://" + addr;
			}
			Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
			intent.putExtra("addr", addr);
			intent.putExtra("title", title);
			intent.putExtra("isloading", 1);
			startActivity(intent);
		}
	}

	/**
	 * Dispatches every tap registered in prepareView and branches by view id. Card-related screens
	 * open for a result, so returning from them triggers onActivityResult and a badge refresh. The
	 * logo and picture zoom, the map and the website open without waiting for a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The analytics event is sent only when a card exists. The shop name comes from the host
		// activity's shop_name field.
		case R.id.point_consume_layout:
			if (cardResp != null) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"cardDetailPoints");
				Intent intent = new Intent(getActivity(),
						PointConsumeRecordActivity.class);
				intent.putExtra("cardResp", cardResp);
				intent.putExtra("shop_name",
						((CardNewDetailsActivity) getActivity()).shop_name);
				startActivityForResult(intent,
						INTENT_ACTION_TO_POINT_CONSUME_RECORD);
			}

			break;
		case R.id.consume_layout:
			if (cardResp != null) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"cardDetailMoney");
				Intent intent = new Intent(getActivity(),
						ConsumeRecordActivity.class);
				intent.putExtra("cardResp", cardResp);
				intent.putExtra("shop_name",
						((CardNewDetailsActivity) getActivity()).shop_name);
				startActivityForResult(intent, INTENT_ACTION_TO_CONSUME_RECORD);
				Log.e("bid", cardResp.getBid());
			}

			break;
		// Each button and the layout around it share one case, so tapping either does the same
		// thing.
		case R.id.btn_feedback:
		case R.id.linearLayout_feedback:
			if (cardResp != null) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"cardDetailFeedback");
				Intent intent = new Intent(getActivity(),
						FeedbackActivity.class);
				intent.putExtra("bid", cardResp.getBid());
				intent.putExtra("cardid", cardResp.getCardid());
				startActivityForResult(intent, INTENT_ACTION_TO_FEEDBACK);
			}
			break;
		case R.id.btn_consume_order:
		case R.id.linearLayout_consume_order:
			if (cardResp != null) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"cardDetailBook");
				Intent intent = new Intent(getActivity(),
						BookConsumeActivity.class);
				intent.putExtra("cardResp", cardResp);
				startActivityForResult(intent, INTENT_ACTION_TO_BOOK_CONSUME);
			}
			break;
		// The zoom screen opens only for a logo URL that StringUtils accepts as an image URL,
		// which is the same test used when loading it.
		case R.id.iv_shop_logo:
			if (businessInfoResp != null
					&& StringUtils.isImageUrl(businessInfoResp.getLogourl())) {
				Intent intent = new Intent(getActivity(),
						ImageViewZoomActivity.class);
				intent.putExtra("imageurl", businessInfoResp.getLogourl());
				startActivity(intent);
			}
			break;
		case R.id.btn_share:
		case R.id.linearLayout_share:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailShare");
			// The event is counted on every tap, but sharing needs both the business info and the
			// card, because showShare reads the name, bid and cid from them without null checks.
			if (businessInfoResp != null && cardResp != null) {
				showShare(false, null);
			}
			break;
		case R.id.txt_shop_tel:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailCall");
			// The number starts as "", so with no business info the empty check below stops the
			// call.
			String tel = "";
			if (businessInfoResp != null) {
				tel = businessInfoResp.getTel();
			}
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, getActivity());
			}
			break;
		case R.id.btnMap:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailMap");

			// Unlike the other cases, the map reads the business info from cardResp again instead
			// of the businessInfoResp field; prepareData sets that field from the same source.
			BusinessInfoResp biz = null;
			if (cardResp != null) {
				biz = cardResp.getBusinessinfo();
			}
			if (biz != null) {

				// The coordinate rules match those of the branch rows: a value is used only if it
				// parses and is positive, and a parse error keeps whatever was already assigned.
				double Lat = 40.128181;
				double Lon = 116.009533;
				try {
					if (StringUtils.isNotEmpty(biz.getLatitude())
							&& Double.parseDouble(biz.getLatitude()) > 0) {

						Lat = Double.parseDouble(biz.getLatitude());
					} else {
						Lat = 40.128181;
					}
					if (StringUtils.isNotEmpty(biz.getLongitude())
							&& Double.parseDouble(biz.getLongitude()) > 0) {
						Lon = Double.parseDouble(biz.getLongitude());

					} else {
						Lon = 116.009533;
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}

				Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);

				Intent intent = new Intent(getActivity(),
						ChooseLoactionActivity.class);
				intent.putExtra("Lat", Lat);
				intent.putExtra("Lon", Lon);
				intent.putExtra("shop", biz.getName());
				intent.putExtra("address", biz.getAddress());
				startActivity(intent);
			}

			break;
		// Opens the zoomed promotion image only after the promotion callback has stored an item
		// whose image URL passes the image test.
		case R.id.iv_ad_picture:
			if (salesPromotionListResp != null
					&& StringUtils.isImageUrl(salesPromotionListResp
							.getImageurl())) {
				Intent intent = new Intent(getActivity(),
						ImageViewZoomActivity.class);
				intent.putExtra("imageurl",
						salesPromotionListResp.getImageurl());
				startActivity(intent);
			}
			break;
		case R.id.relativeLayout_ad:
			if (cardResp != null) {
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						"cardDetailMsg");
				Intent intent = new Intent(getActivity(),
						SalesPromotionActivity.class);
				intent.putExtra("cardResp", cardResp);
				startActivityForResult(intent, INTENT_ACTION_TO_SALES_PROMOTION);
			}
			break;
		case R.id.btn_shop_website:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailWebsite");
			openWebsite();
			break;
		// This case has no cardResp check, because openProductListWebsite does nothing without
		// business info.
		case R.id.linearLayout_product_list:
		case R.id.btn_product_list:
			openProductListWebsite();
			break;
		case R.id.linearLayout_order_list:
		case R.id.btn_order_list:
			if (cardResp != null) {
				Intent intent = new Intent(getActivity(),
						OrderListActivity.class);
				intent.putExtra("cardResp", cardResp);
				startActivityForResult(intent, INTENT_ACTION_TO_ORDER_LIST);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills a ShareSDK OnekeyShare dialog from the shop name and resource strings. The link is
	 * made of social_share_link, the bid, "/" and the card's cid. The same link is used for the
	 * title URL, inside the text and as the site URL. onClick passes false and null, so no
	 * platform is preset.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		// The listener receives a Boolean from the share flow and stores it in
		// isJumpOutOfAppSharing.
		oks.setShareListener(new BtnOnClickListener<Boolean>() {

			@Override
			public void onClick(Boolean t) {
				isJumpOutOfAppSharing = t;
				Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
			}

		});
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle(businessInfoResp.getName()
				+ getResources().getString(R.string.social_share_copy1));
		oks.setTitleUrl(getResources().getString(R.string.social_share_link)
				+ businessInfoResp.getBid() + "/" + cardResp.getCid());
		// 分享内容
		oks.setText(businessInfoResp.getName()
				+ getResources().getString(R.string.social_share_copy1)
				+ "！"
				+ getResources().getString(R.string.social_share_copy2)
				+ businessInfoResp.getName()
				+ getResources().getString(R.string.social_share_copy3)
				+ getResources().getString(R.string.social_share_link)
				+ businessInfoResp.getBid() + "/" + cardResp.getCid());
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(getResources().getString(R.string.social_share_link)
				+ businessInfoResp.getBid() + "/" + cardResp.getCid());
		// 直接分享
		oks.setSilent(silent);
		// A platform is set only when one is passed in.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 展示
		oks.show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		showBadgeView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * The host reads and resets the sharing flag through this getter and the setter below.
	 */
	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
	

}
