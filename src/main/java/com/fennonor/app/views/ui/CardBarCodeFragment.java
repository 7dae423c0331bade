/*
 * Shows a card's points, discount, balance and merchant memo inside CardDetailsActivity, with
 * red-dot badges counting unread items per section, and opens the related screens on tap.
 * onCreateView binds the views, takes the CardResp from the host activity, fills the texts, loads
 * the first sales-promotion title and applies badge counts from BadgeHelper. Only when a card is
 * present does it register a local broadcast receiver for notice actions. A notice received while
 * the host is the current screen may reload the card, then triggers a message check that refreshes
 * badges. Badges are also refreshed whenever a launched screen returns, and the receiver is
 * unregistered in onDestroyView.
 */
package com.fennonor.app.views.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.BookConsumeActivity;
import com.fennonor.cardtoon.activity.CardDetailsActivity;
import com.fennonor.cardtoon.activity.ConsumeRecordActivity;
import com.fennonor.cardtoon.activity.FeedbackActivity;
import com.fennonor.cardtoon.activity.PointConsumeRecordActivity;
import com.fennonor.cardtoon.activity.R;
import com.fennonor.cardtoon.activity.SalesPromotionActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 条码
 * 
 * @ClassName: CardBarCodeFragment
 */
@SuppressWarnings("unused")
public class CardBarCodeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = CardBarCodeFragment.class
			.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult does not check which one came
	 * back and refreshes all badges.
	 */
	private static int intentSalesPromotionActivityRequestCode = 1;
	private static int intentBookConsumeActivityRequestCode = 2;
	private static int intentFeedbackActivityRequestCode = 3;
	private static int intentConsumeRecordActivityRequestCode = 4;
	private static int intentPointConsumeRecordActivityRequestCode = 5;

	private RelativeLayout linear_top;

	private TextView txt_Title;// 标题

	private Button btn_feedback, btn_consume_order;

	private RelativeLayout consume_layout, point_consume_layout;

	private TextView tv_integral, // 积分
			tv_discount, // 折扣
			tv_remaining, // 余额
			comment;// 留言

	/**
	 * Null when the host has no card, in which case texts, badges and the receiver are left unset.
	 */
	private CardResp cardResp;

	private BadgeHelper badgeHelper;

	// 消息小红点
	private BadgeView bv_promote, bv_point, bv_remaining, bv_feedback,
			bv_consume_order;

	private CardService cardService;
	private CheckMsgService checkMsgService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_barcode_fragment, container, false);
		prepareView(view);
		// Must follow prepareView, since prepareData writes into the text views and badges created
		// there.
		prepareData();

		// The receiver compares incoming card ids against cardResp, so it is only registered when
		// a card exists.
		if (cardResp != null) {
			registerNotice();
		}

		return view;
	}

	private void prepareView(View view) {
		linear_top = (RelativeLayout) view.findViewById(R.id.linear_top);
		linear_top.setOnClickListener(this);
		txt_Title = (TextView) view.findViewById(R.id.txt_title);
		txt_Title.setOnClickListener(this);

		btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(this);

		btn_consume_order = (Button) view.findViewById(R.id.btn_consume_order);
		btn_consume_order.setOnClickListener(this);

		consume_layout = (RelativeLayout) view.findViewById(R.id.consume_layout);
		consume_layout.setOnClickListener(this);

		point_consume_layout = (RelativeLayout) view
				.findViewById(R.id.point_consume_layout);
		point_consume_layout.setOnClickListener(this);

		tv_integral = (TextView) view.findViewById(R.id.tv_integral);
		tv_discount = (TextView) view.findViewById(R.id.tv_discount);
		tv_remaining = (TextView) view.findViewById(R.id.tv_remaining);
		comment = (TextView) view.findViewById(R.id.text_blackboard);

		TextView txt_badge_promote = (TextView) view
				.findViewById(R.id.txt_badge_promote);
		bv_promote = new BadgeView(getActivity(), txt_badge_promote);
		TextView txt_badge_point = (TextView) view
				.findViewById(R.id.txt_badge_point);

		bv_point = new BadgeView(getActivity(), txt_badge_point);
		TextView txt_badge_remaining = (TextView) view
				.findViewById(R.id.txt_badge_remaining);
		bv_remaining = new BadgeView(getActivity(), txt_badge_remaining);
		TextView txt_badge_feedback = (TextView) view
				.findViewById(R.id.txt_badge_feedback);
		bv_feedback = new BadgeView(getActivity(), txt_badge_feedback);
		TextView txt_badge_consume_order = (TextView) view
				.findViewById(R.id.txt_badge_consume_order);
		bv_consume_order = new BadgeView(getActivity(), txt_badge_consume_order);
	}

	private void prepareData() {
		// Casting the host means this fragment must be hosted by CardDetailsActivity; any other
		// activity throws ClassCastException.
		cardDetailsActivity = (CardDetailsActivity) getActivity();
		this.cardResp = cardDetailsActivity.getCardResp();
		if (cardResp != null) {
			prepareSalsePromotion();
			tv_integral.setText(cardResp.getPoints());
			// The discount string is parsed as a number, and a non-numeric value throws
			// NumberFormatException. A value of 0 or 100 shows the card_discount text; any other
			// value is divided by 10 and suffixed, e.g. "85" becomes 8.5 followed by
			// add_card_discount.
			if (Double.parseDouble(cardResp.getDiscounts()) == 0
					|| Double.parseDouble(cardResp.getDiscounts()) == 100) {
				tv_discount.setText(this.getResources().getString(

				R.string.card_discount));
			} else {
				tv_discount.setText(Double
						.parseDouble(cardResp.getDiscounts())
						/ 10
						+ this.getResources().getString(
								R.string.add_card_discount));
			}
			tv_remaining.setText(cardResp.getAmounts());
			comment.setText(cardResp.getBusinessinfo().getMemo());
			// Lets the memo scroll inside its TextView when it is taller than the view.
			comment.setMovementMethod(ScrollingMovementMethod.getInstance());
			showBadgeView();
		}
	}

	// 显示小红点
	private void showBadgeView() {
		// The helper is fetched once through its static accessor and kept for later refreshes.
		if (badgeHelper == null) {
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		if (cardResp != null) {
			// Counts are looked up by card id; a null result means no record for this card, so all
			// five badges are hidden.
			CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
			if (badge != null) {
				if (badge.getMsgCount() > 0) {
					bv_promote.setText(badge.getMsgCount() + "");
					bv_promote.show();
				}
				else
					bv_promote.hide();

				if (badge.getPointCount() > 0) {
					bv_point.setText(badge.getPointCount() + "");
					bv_point.show();
				}
				else
					bv_point.hide();

				if (badge.getBalanceCount() > 0) {
					bv_remaining.setText(badge.getBalanceCount() + "");
					bv_remaining.show();
				}
				else
					bv_remaining.hide();
				// The c7 count drives the feedback badge and the c5 count drives the booking
				// badge; counts are turned into text with + "".
				if (badge.getC7() > 0) {
					bv_feedback.setText(badge.getC7() + "");
					bv_feedback.show();
				}
				else
					bv_feedback.hide();
				if (badge.getC5() > 0) {
					bv_consume_order.setText(badge.getC5() + "");
					bv_consume_order.show();
				}
				else {
					bv_consume_order.hide();
				}
			}else{
				bv_promote.hide();
				bv_point.hide();
				bv_remaining.hide();
				bv_feedback.hide();
				bv_consume_order.hide();
			}
		}
	}

	private BroadcastReceiver mReceiver;
	private CardDetailsActivity cardDetailsActivity;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set by ACTION_C13 and cleared by the next successful message check, which then refreshes the
	 * host activity's badges instead of this fragment's.
	 */
	private boolean isCouponMsg;

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// Twelve notice actions; each is handled by a branch of the receiver below.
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

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts are ignored unless the host is the activity that ScreenManager
				// reports as current.
				if (getActivity().equals(
						ScreenManager.getScreenManager().currentActivity())) {
					// The static flag is set for the duration of this handling and cleared as soon
					// as checkMsg() returns, not when its listener fires.
					CheckMsgService.isNotMainActivityDownload = true;
					if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C1")) {
						Log.e(TAG, "ACTION_C1");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C3")) {
						// ACTION_C3, C4, C9, C10, C11 and C12 reload card info only when the
						// notice's cardid matches this card. The host's flag is set before
						// loadCardInfo() is called so it is already in place during the load.
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C3");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C4")) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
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
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C9");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C10")) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C10");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C11")) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C11");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C12")) {
						String cardid = intent.getExtras().getString("cardid");
						if (cardResp.getCardid().equals(cardid)) {
							cardDetailsActivity.isNoticeReloadCardInfo = true;
							cardDetailsActivity.loadCardInfo();
						}
						Log.e(TAG, "ACTION_C12");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C13")) {
						// ACTION_C13 only marks the pending check as a coupon message; no reload
						// happens here.
						isCouponMsg = true;
						Log.e(TAG, "ACTION_C13");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C14")) {
						Log.e(TAG, "ACTION_C14");
					} else if (intent.getAction().equals(
							"com.fennonor.cardtoon.notice.ACTION_C15")) {
						Log.e(TAG, "ACTION_C15");
					}
					// Every handled action, including those that only log, ends in a message
					// check.
					checkMsg();
					CheckMsgService.isNotMainActivityDownload = false;
				}
			}

		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void checkMsg() {
		// Created lazily with the application context and reused for later checks.
		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getActivity()
					.getApplicationContext());
		}

		checkMsgService.checkMsg(new PostRecordResponseListener() {
			@Override
			public void onFinish(String data) {
				// The coupon flag is consumed here, so it affects only the first check that
				// finishes after ACTION_C13.
				if (isCouponMsg) {
					isCouponMsg = false;
					cardDetailsActivity.showBadgeView();
				} else {
					showBadgeView();
				}
			}

			@Override
			public void onFailed(String Message) {
				// A failed check is only logged; badges keep their previous state.
				Log.e(TAG, Message);
			}
		});

	}

	// 改变积分和余额
	public void resetData() {
		if (cardResp != null) {
			tv_integral.setText(cardResp.getPoints());
			tv_remaining.setText(cardResp.getAmounts());
		}
	}

	public void prepareSalsePromotion() {
		if (cardService == null) {
			cardService = new CardService(getActivity().getApplicationContext());
		}
		// Requests the promotion list for the card's bid. Only the first item's content becomes
		// the title; an empty list keeps the current title and a failure is ignored.
		cardService.getSalesPromotionList(cardResp.getBid(), "0", "0", "1",
				new GetListListener<SalesPromotionListResp>() {
					@Override
					public void onFinish(List<SalesPromotionListResp> data,
							String lastTime, String lastID) {
						if (data.size() > 0) {
							txt_Title.setText(data.get(0).getContent());
						}
					}

					@Override
					public void onFailed(String Message) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Tapping either the top bar or the title opens the promotion list.
		case R.id.linear_top:
		case R.id.txt_title:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailMsg");
			intent = new Intent(getActivity().getApplicationContext(),
					SalesPromotionActivity.class);
			intent.putExtra("cardResp", cardResp);
			startActivityForResult(intent,
					intentSalesPromotionActivityRequestCode);
			break;
		case R.id.point_consume_layout:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailPoints");
			Intent pointConsumeIntent = new Intent(getActivity()
					.getApplicationContext(), PointConsumeRecordActivity.class);
			pointConsumeIntent.putExtra("cardResp", cardResp);
			// shop_name is read from a field of the host activity and passed on unchanged.
			pointConsumeIntent.putExtra("shop_name",
					((CardDetailsActivity) getActivity()).shop_name);
			startActivityForResult(pointConsumeIntent,
					intentPointConsumeRecordActivityRequestCode);
			break;

		case R.id.consume_layout:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailMoney");
			Intent consumeIntent = new Intent(getActivity()
					.getApplicationContext(), ConsumeRecordActivity.class);
			consumeIntent.putExtra("cardResp", cardResp);
			consumeIntent.putExtra("shop_name",
					((CardDetailsActivity) getActivity()).shop_name);
			startActivityForResult(consumeIntent,
					intentConsumeRecordActivityRequestCode);
			// Logs the card's bid after the consume-record screen has been requested.
			Log.e("bid", cardResp.getBid());
			break;
		case R.id.btn_feedback:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailFeedback");
			Intent feedbackIntent = new Intent(getActivity(),
					FeedbackActivity.class);
			// Feedback receives only the bid and card id rather than the whole CardResp.
			feedbackIntent.putExtra("bid", cardResp.getBid());
			feedbackIntent.putExtra("cardid", cardResp.getCardid());
			startActivityForResult(feedbackIntent,
					intentFeedbackActivityRequestCode);
			break;
		case R.id.btn_consume_order:
			MobclickAgent.onEvent(getActivity().getApplicationContext(),
					"cardDetailBook");
			Intent bookConsumeIntent = new Intent(getActivity(),
					BookConsumeActivity.class);
			bookConsumeIntent.putExtra("cardResp", cardResp);
			startActivityForResult(bookConsumeIntent,
					intentBookConsumeActivityRequestCode);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Badges are refreshed before the superclass call, whatever the request code or result.
		showBadgeView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Both are null when no card was present, because registerNotice() never ran.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}
}
