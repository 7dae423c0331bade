/*
 * Checks coupon codes scanned from the main screen, on top of the MainScan helper and the backend
 * replacement. The show helper opens the coupon screen from the intent the scan starts. It then
 * waits until the shop name is filled in or a toast appears. The claim helper presses receive and
 * waits for the toast that follows. The tests check a claim that opens the coupon list, plus an
 * empty coupon id, an unknown coupon and a second claim of the same coupon. The second claim
 * depends on the first claim's count staying on the server.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Job: a coupon code scanned from the main screen shows the coupon, claims it and opens the coupon list. */
@RunWith(RobolectricTestRunner.class)
public class ScanCouponTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeMains() {
		SettingJobsTest.closeMainScreens();
	}

	/**
	 * Either a filled shop name or a new toast ends the wait, so a coupon the server does not know
	 * returns a screen with empty fields.
	 */
	private static ScanResultCouponActivity show(MainScan scan, String code) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		ScanResultCouponActivity screen = MainScan.open(ScanResultCouponActivity.class, scan.scan(code));
		Backend.await(() -> text(screen, R.id.txt_shop_name).length() > 0 || ShadowToast.shownToastCount() > toasts);
		return screen;
	}

	private static void claim(ScanResultCouponActivity screen) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_receive).performClick();
		Backend.await(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void couponIsShownClaimedAndListed() throws Exception {
		MainScan scan = new MainScan();
		// The code carries the shop in B and the coupon in COUPON; coupon 401 is one the backend
		// serves.
		ScanResultCouponActivity screen = show(scan, "http://cards.example/?B=1&COUPON=401");
		assertEquals("满50减10", text(screen, R.id.txt_title));
		assertEquals("100", text(screen, R.id.txt_nums));
		assertEquals("已有0人领取", text(screen, R.id.txt_already_receive));
		assertEquals("10", text(screen, R.id.txt_amount));
		assertEquals("2030-12-31", text(screen, R.id.txt_expire));
		assertEquals("单笔消费满50元立减10元", text(screen, R.id.txt_content));
		assertEquals("晨光咖啡", text(screen, R.id.txt_shop_name));
		assertEquals("010-5550101", text(screen, R.id.txt_tel));

		claim(screen);
		assertEquals(MainScan.string(R.string.qr_receive_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// A successful claim finishes the coupon screen and starts the coupon list, which is built
		// from that intent.
		DiscountCouponActivity list = MainScan.open(DiscountCouponActivity.class, shadowOf(screen).getNextStartedActivity());
		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		Backend.await(() -> !list.isShowingLoading());
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = listView.getAdapter();
		// Only DiscountCouponListResp items carry a coupon title, so the loop skips other kinds of
		// rows.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof DiscountCouponListResp)
				titles.add(((DiscountCouponListResp) adapter.getItem(i)).getCoupon_info().getTitle());
		assertTrue(titles.toString(), titles.contains("满50减10"));
	}

	@Test
	public void emptyUnknownOrRefusedCoupons() throws Exception {
		MainScan scan = new MainScan();
		// no coupon id: nothing opens
		final int toasts = ShadowToast.shownToastCount();
		// An empty COUPON value opens no screen and shows no toast; the empty await below only
		// gives the scan one round of work.
		scan.type("http://cards.example/?B=1&COUPON=");
		Backend.await(() -> true);
		assertNull(shadowOf(scan.main).getNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// a coupon the server does not know
		ScanResultCouponActivity unknown = show(scan, "http://cards.example/?B=1&COUPON=999");
		assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(unknown, R.id.txt_shop_name));

		// a coupon given out once already, claimed twice: the second claim is refused
		ScanResultCouponActivity first = show(scan, "http://cards.example/?B=2&COUPON=402");
		assertEquals("已有0人领取", text(first, R.id.txt_already_receive));
		claim(first);
		assertTrue(first.isFinishing());
		ScanResultCouponActivity second = show(scan, "http://cards.example/?B=2&COUPON=402");
		assertEquals("已有1人领取", text(second, R.id.txt_already_receive));
		claim(second);
		assertEquals("您已领取过该优惠券", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}
}
