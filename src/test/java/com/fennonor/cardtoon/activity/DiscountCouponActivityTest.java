/*
 * Exercises the coupon list screen against the backend replacement. Badge counts are read through
 * CheckMsgService. The list is started with one shop's extras, or with none for all coupons. Rows
 * are read and clicked through the adapter, and a coupon push is delivered by calling the push
 * receiver directly. Leaving the screen is checked to reset the card's coupon badge. The static
 * helpers here are reused by the detail and groups tests. The backend is shared within the class,
 * so the coupon claimed in the first test is still counted when the all-coupons list loads later
 * in it.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.ScanResultCouponService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Job: the coupon list (one shop's from its card, or all of them), refreshed by the coupon push
 * (C13), clearing the coupon badge when left. Member 13800000011 holds shop 1's card with four
 * coupons there (one used) and one coupon of shop 2, whose card is not held.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponActivityTest {

	static final String MOBILE = "13800000011";
	static final String PASSWORD = "demo1111";

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context app = RuntimeEnvironment.getApplication();

	/** The badges as MainActivity fetches them at start. */
	private void checkMsg() throws Exception {
		// A one-slot array lets the anonymous listener report back. Null means still pending, "ok"
		// means success, and any other value is the failure text.
		final String[] done = new String[1];
		new CheckMsgService(app).checkMsg(listener(done));
		Backend.await(() -> done[0] != null);
		assertEquals("ok", done[0]);
	}

	static PostRecordResponseListener listener(final String[] done) {
		return new PostRecordResponseListener() {
			@Override
			public void onFinish(String s) {
				done[0] = "ok";
			}

			@Override
			public void onFailed(String s) {
				done[0] = s;
			}
		};
	}

	static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView, and that list's positions include
		// its header rows.
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Header views are subtracted, so the result counts data rows only. For example, 5 items
		// with 1 header give 4.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Row i as the list draws it. */
	static View row(ListView list, int i) {
		// Builds the row from the adapter with no recycled view instead of reading on-screen
		// children, so a row can be read without any layout pass.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Intent open(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		// Positions include the headers, so data row i is clicked at i plus the header count.
		list.performItemClick(row(list, i), position, list.getItemIdAtPosition(position));
		// The started intent is taken from the list's own activity and removed from Robolectric's
		// queue, so each call returns the intent of this click.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	static DiscountCouponActivity start(Intent intent) throws Exception {
		final DiscountCouponActivity screen = Robolectric.buildActivity(DiscountCouponActivity.class, intent).setup().get();
		// The screen loads asynchronously. The helper returns only once its loading indicator is
		// gone.
		Backend.await(() -> !screen.isShowingLoading());
		return screen;
	}

	@Test
	public void oneShopsAndAllCouponsRefreshOnPushAndClearTheBadgesWhenLeft() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		checkMsg();
		// Badges are keyed by card id: 4 coupons counted on card 101 and 1 on card 102.
		assertEquals(4, BadgeHelper.getBadgeHelper().getBadge("101").getC13());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("102").getC13());

		// one shop's, as the card's screen opens it
		DiscountCouponActivity screen = start(new Intent(app, DiscountCouponActivity.class).putExtra("bid", "1")
				.putExtra("bizName", "晨光咖啡会员卡").putExtra("cardid", "101"));
		ListView list = list(screen);
		assertEquals(4, rows(list));
		View newest = row(list, 0);
		assertEquals("晨光咖啡会员卡", text(newest, R.id.tv_title));
		assertEquals("拿铁第二杯半价", text(newest, R.id.tv_effective));
		assertEquals(app.getString(R.string.discount_coupon_details_activity_used), text(newest, R.id.tv_state));
		// Row 0 is the used coupon. Row 1 is still valid, so its state text begins with the
		// days-left label.
		assertTrue(text(row(list, 1), R.id.tv_state).startsWith(app.getString(R.string.days_left)));

		Intent detail = open(list, 1);
		assertEquals(DiscountCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1112300003", detail.getStringExtra("sn"));
		assertEquals("晨光咖啡", detail.getStringExtra("bizName"));
		// This coupon of the held card is opened with isDiscountCoupon 0, whereas shop 2's coupon
		// opened from the all list further down gets 1.
		assertEquals(0, detail.getIntExtra("isDiscountCoupon", -1));
		TransactionBizInfoResp biz = (TransactionBizInfoResp) detail.getSerializableExtra("transactionBizInfoResp");
		assertEquals(1, biz.getCardnum());
		assertEquals("101", biz.getBizcard().getCardid());

		// a coupon of shop 1 claimed meanwhile; its push reaches the open list
		final String[] claimed = new String[1];
		// Coupon 401 is claimed on the server first, so the reload the push triggers finds a fifth
		// row.
		new ScanResultCouponService(app).pushCoupon("401", listener(claimed));
		Backend.await(() -> claimed[0] != null);
		// The content type pairs the coupon kind c13 with card 101, which picks out this open
		// list.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "您收到一张优惠券").putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "c13|101");
		new JPushReciever().onReceive(app, push);
		Backend.await(() -> rows(list) == 5);

		// leaving reports the four seen on this card; the one pushed since and shop 2's stay
		screen.findViewById(R.id.btn_back).performClick();
		Backend.await(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("101").getC13());
		checkMsg();
		// Fetched again from the server, card 101 counts only the coupon that arrived after the
		// four were seen.
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("101").getC13());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("102").getC13());

		// all of them, as the scanned coupon's screen opens the list (no extras)
		DiscountCouponActivity all = start(new Intent(app, DiscountCouponActivity.class));
		ListView allList = list(all);
		// Six rows are shop 1's five, including the one just pushed, plus shop 2's one.
		assertEquals(6, rows(allList));
		assertTrue(LaughCardActivitiy.isMoreCoupon);
		// This static flag is set by loading the all list. It is cleared here so later tests start
		// without it.
		LaughCardActivitiy.isMoreCoupon = false;
		int shop2 = -1;
		// Shop 2's row is found by its coupon title, because the test does not rely on the
		// combined list's order.
		for (int i = 0; i < rows(allList); i++)
			if ("头皮护理体验券".equals(text(row(allList, i), R.id.tv_effective)))
				shop2 = i;
		assertEquals("青柠美发VIP卡", text(row(allList, shop2), R.id.tv_title));
		detail = open(allList, shop2);
		assertEquals("2112500005", detail.getStringExtra("sn"));
		assertEquals(1, detail.getIntExtra("isDiscountCoupon", -1));
		// The card count is 0 because shop 2's card is not held.
		assertEquals(0, ((TransactionBizInfoResp) detail.getSerializableExtra("transactionBizInfoResp")).getCardnum());

		all.onBackPressed();
		Backend.await(() -> all.isFinishing());
		checkMsg();
		// Leaving the all list clears both cards' coupon badges on the server as well.
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("101").getC13());
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("102").getC13());
	}

	@Test
	public void signedOutTheServersRefusalIsShownAndTheClosedListKeepsNoReceiver() throws Exception {
		// The receiver count is taken before the screen opens, so the check after destroy proves
		// the screen unregistered what it registered.
		int receivers = CardRecordsJobsTest.receivers(app);
		ActivityController<DiscountCouponActivity> c = Robolectric.buildActivity(DiscountCouponActivity.class).setup();
		DiscountCouponActivity screen = c.get();
		Backend.await(() -> !screen.isShowingLoading());
		// This test signs no one in, so the load is refused, the list stays empty and the server's
		// message is toasted.
		assertEquals(0, rows(list(screen)));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
		assertEquals(receivers, CardRecordsJobsTest.receivers(app));
	}
}
