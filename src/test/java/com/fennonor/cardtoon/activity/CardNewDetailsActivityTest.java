/*
 * Drives the held-card screen under Robolectric against a backend server that runs once for the
 * whole class. Each test signs in, opens the screen with a card id in its intent, and waits on a
 * condition that marks loading as done. It then reads views and the intents the screen's buttons
 * start. The open helper fixes the order of sign-in, build and wait. The click helper pairs a tap
 * with a check that the started screen has the expected class. The main test follows several of
 * those screens further by building them from the captured intents.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.CardResp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** A held card: its QR page, the shop's details and branches, and each screen its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class CardNewDetailsActivityTest {

	/**
	 * Static, so one server serves every test in the class; it is started before the first test
	 * and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/** Opens the card as the card list does and waits until loaded answers true. */
	private CardNewDetailsActivity open(String cardid, Callable<Boolean> loaded) throws Exception {
		// Sign-in comes before the build, so the session already exists when setup() takes the
		// activity through create, start and resume.
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn(ctx);
		CardNewDetailsActivity a = Robolectric.buildActivity(CardNewDetailsActivity.class,
				new Intent(ctx, CardNewDetailsActivity.class).putExtra("cardid", cardid)).setup().get();
		// setup() returns once the activity is resumed, but the card arrives later. Callers
		// therefore pass their own sign of completion: the loading dialog gone for a held card, or
		// a toast for one not held.
		Backend.await(loaded);
		return a;
	}

	/** Clicks v and returns the screen it started, of class cls. */
	private Intent click(CardNewDetailsActivity a, int id, Class<?> cls) {
		// The click must start a screen; if it starts none, next is null and the following
		// assertion throws.
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is read exactly once
		// and the next call sees the next start.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsCardAndShopAndOpensEachScreen() throws Exception {
		// Card 101 belongs to the member that the no-argument signIn uses; loading is over once
		// the latest dialog is no longer showing.
		CardNewDetailsActivity a = open("101", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The pager builds its pages when laid out, on the next frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("晨光咖啡会员卡", ((TextView) a.findViewById(R.id.tv_card_title)).getText().toString());
		// The hidden no-card notice shows the held-card branch was taken; cardNotHeldShowsNoData
		// checks the opposite case.
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_online_card_info).getVisibility());

		// QR page: the shop lets members pay by code, so the code shows.
		ImageView qr = (ImageView) a.findViewById(R.id.iv_qrcode);
		assertEquals(View.VISIBLE, qr.getVisibility());
		// A BitmapDrawable shows the code was drawn into a bitmap, not just that the view is
		// visible.
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);

		// Details page: the shop and its two branches.
		assertEquals("晨光咖啡", ((TextView) a.findViewById(R.id.tv_shop_name)).getText().toString());
		assertEquals("010-5550101", ((TextView) a.findViewById(R.id.txt_shop_tel)).getText().toString());
		LinearLayout branches = (LinearLayout) a.findViewById(R.id.linearlayout);
		// Each branch is a child row of this layout; the second row (index 1) is checked for its
		// name and its own map button.
		assertEquals(2, branches.getChildCount());
		assertEquals("晨光咖啡 东站店", ((TextView) branches.getChildAt(1).findViewById(R.id.txt_shop_name)).getText().toString());
		// Each branch's map opens its own place.
		branches.getChildAt(1).findViewById(R.id.btnMap).performClick();
		Intent branchMap = shadowOf(a).getNextStartedActivity();
		// These coordinates differ from the main shop's map further down, which shows each branch
		// row carries its own position; 1e-6 absorbs double rounding.
		assertEquals(31.2482, branchMap.getDoubleExtra("Lat", 0), 1e-6);
		assertEquals(121.5013, branchMap.getDoubleExtra("Lon", 0), 1e-6);

		// Call: confirm, then the dialler.
		shadowOf((android.telephony.TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_GSM);
		a.findViewById(R.id.txt_shop_tel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The looper is drained so any work posted by the dialog button runs before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-5550101", call.getDataString());

		// Share goes to the system chooser with the shop in the text.
		a.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the subject is read from the
		// inner intent.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT).contains("晨光咖啡"));

		Intent site = click(a, R.id.btn_shop_website, SettingPolicyActivity.class);
		assertEquals("http://www.cardshop.example/coffee", site.getStringExtra("addr"));
		// isshop travels as the string "true", not a boolean extra.
		assertEquals("true", site.getStringExtra("isshop"));
		Intent map = click(a, R.id.btnMap, ChooseLoactionActivity.class);
		assertEquals(31.2304, map.getDoubleExtra("Lat", 0), 1e-6);
		assertEquals(121.4737, map.getDoubleExtra("Lon", 0), 1e-6);
		assertEquals("晨光咖啡", map.getStringExtra("shop"));
		// Building the map screen from the captured intent checks that the receiving side reads
		// the extras the sender wrote.
		ChooseLoactionActivity where = Robolectric.buildActivity(ChooseLoactionActivity.class, map).setup().get();
		assertEquals("示例市中心路1号", ((TextView) where.findViewById(R.id.tv_address)).getText().toString());
		where.findViewById(R.id.btn_open_map).performClick();
		// Opening the map also goes through a chooser; the inner intent's geo URI starts with the
		// same lat,lon the extras carried.
		Intent geo = shadowOf(where).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(geo.getDataString().startsWith("geo:31.2304,121.4737"));
		// The shop's product page opens in the in-app browser, over HTTPS as its address carries the token.
		Intent shop = click(a, R.id.btn_product_list, SettingPolicyActivity.class);
		// Only the prefix is compared, because the token's value comes from the signed-in session.
		assertTrue(shop.getStringExtra("addr").startsWith("https://api.vendor.example/production/index.html?bid=1&token="));
		SettingPolicyActivity page = Robolectric.buildActivity(SettingPolicyActivity.class, shop).setup().get();
		// The in-app browser must load exactly the addr extra, unchanged.
		assertEquals(shop.getStringExtra("addr"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent coupons = click(a, R.id.btn_right, DiscountCouponNewActivity.class);
		assertEquals("1", coupons.getStringExtra("bid"));
		assertEquals("101", coupons.getStringExtra("cardid"));
		// The whole card travels as a Serializable CardResp; its bid must match the shop.
		CardResp card = (CardResp) click(a, R.id.consume_layout, ConsumeRecordActivity.class).getSerializableExtra("cardResp");
		assertEquals("1", card.getBid());
		assertEquals("晨光咖啡会员卡", click(a, R.id.point_consume_layout, PointConsumeRecordActivity.class).getStringExtra("shop_name"));
		assertNotNull(click(a, R.id.relativeLayout_ad, SalesPromotionActivity.class).getSerializableExtra("cardResp"));
		assertNotNull(click(a, R.id.btn_consume_order, BookConsumeActivity.class).getSerializableExtra("cardResp"));
		assertEquals("101", click(a, R.id.btn_feedback, FeedbackActivity.class).getStringExtra("cardid"));

		// Orders: the list, then an order's lines.
		Intent orders = click(a, R.id.btn_order_list, OrderListActivity.class);
		OrderListActivity o = Robolectric.buildActivity(OrderListActivity.class, orders).setup().get();
		ListView list = ((PullToRefreshListView) o.findViewById(R.id.order_list)).getRefreshableView();
		// The first page holds two orders; row index 1 is the one checked and tapped.
		Backend.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("NO.O202401050001", ((TextView) row.findViewById(R.id.tv_orderno)).getText().toString());
		assertEquals("36.00", ((TextView) row.findViewById(R.id.tv_totalprice)).getText().toString());
		// Tapping an order fills a detail panel inside the same activity rather than starting a
		// screen; back hides that panel again.
		list.performItemClick(row, 1, 0);
		ListView lines = (ListView) o.findViewById(R.id.lv_order_detail);
		Backend.await(() -> lines.getAdapter().getCount() == 1);
		assertEquals("拿铁", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_title)).getText().toString());
		o.findViewById(R.id.btn_back).performClick();
		assertEquals(View.GONE, o.findViewById(R.id.layout_order_detail).getVisibility());

		// The shop's logo opens zoomed; a tap closes it.
		Intent zoom = click(a, R.id.iv_shop_logo, ImageViewZoomActivity.class);
		assertEquals("http://api.cardservice.example/upload/biz/1/logo.png", zoom.getStringExtra("imageurl"));
		ImageViewZoomActivity z = Robolectric.buildActivity(ImageViewZoomActivity.class, zoom).setup().get();
		ImageView picture = (ImageView) z.findViewById(R.id.div_main);
		// The logo loads asynchronously, so the wait ends only when the bitmap has the width of
		// the logo the server serves (64).
		Backend.await(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
		z.findViewById(R.id.linearlayout).performClick();
		// A tap anywhere on the container finishes the zoom screen.
		assertTrue(z.isFinishing());
	}

	@Test
	public void qrCodeIsSmallAgainOnARebuiltPage() throws Exception {
		CardNewDetailsActivity a = open("101", () -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// This is the width of the QR bitmap on the first build, taken after the pages are laid
		// out.
		int small = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap().getWidth();
		// The QR page's view is destroyed and built again while its fragment lives on.
		assertEquals(small, CardDetailsActivityTest.rebuiltQrCodeWidth(a));
	}

	@Test
	public void cardNotHeldShowsNoData() throws Exception {
		// Card 102 is not held by this member; the toast is the only sign that loading has ended.
		CardNewDetailsActivity a = open("102", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还没有这张会员卡", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_online_card_info).getVisibility());
		// With no card, the coupons button is hidden as well as the notice being shown.
		assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
	}
}
