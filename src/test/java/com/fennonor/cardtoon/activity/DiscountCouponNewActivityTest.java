/*
 * Tests the grouped coupon screens. The groups list is reached from the More tab or from a held
 * card, and a group's detail lists its serial numbers. Each screen is built from the intent the
 * previous one started, so the tests follow the app's own navigation. Row and list readers come
 * from DiscountCouponActivityTest and the QR decoder from DiscountCouponDetailActivityTest. Main
 * screens opened through SettingJobsTest are closed after every test.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.MOBILE;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.PASSWORD;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.list;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.open;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.row;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.rows;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.text;
import static com.fennonor.cardtoon.activity.DiscountCouponDetailActivityTest.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.views.ui.DiscountCouponQRDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Job: the coupon groups, from More (every shop's) and from a held card (that shop's), and a
 * group's detail: its serial numbers, each one's QR code enlarged, the shop's details, the call.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponNewActivityTest {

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
		// Main screens opened by fromMore would otherwise stay around for the next test.
		SettingJobsTest.closeMainScreens();
	}

	private final Context app = RuntimeEnvironment.getApplication();

	/** The groups screen the More tab opens (the tab's activity built as MainActivity hosts it). */
	static DiscountCouponNewActivity fromMore() throws Exception {
		// Takes the More tab activity hosted in a built main screen. Its coupons entry must start
		// the groups screen before that screen is built from the intent.
		MoreActivity more = SettingJobsTest.more(SettingJobsTest.mainScreen());
		more.findViewById(R.id.my_coupons_layout).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(DiscountCouponNewActivity.class.getName(), intent.getComponent().getClassName());
		return groups(intent);
	}

	static DiscountCouponNewActivity groups(Intent intent) throws Exception {
		final DiscountCouponNewActivity screen = Robolectric.buildActivity(DiscountCouponNewActivity.class, intent).setup()
				.get();
		// The groups load asynchronously, so the screen is returned only after loading ends.
		Backend.await(() -> !screen.isShowingLoading());
		return screen;
	}

	static DiscountCouponNewDetailActivity detail(Intent intent) {
		assertEquals(DiscountCouponNewDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Unlike groups, this does not wait: the detail's content is read straight after setup.
		return Robolectric.buildActivity(DiscountCouponNewDetailActivity.class, intent).setup().get();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the use button of serial number i and returns the enlarged code's dialog. */
	private static DiscountCouponQRDialog enlarge(ListView sns, int i) {
		// The row is built fresh from the adapter. Its use button shows the
		// DiscountCouponQRDialog, which is read back as the latest dialog.
		row(sns, i).findViewById(R.id.btn_use).performClick();
		return (DiscountCouponQRDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void fromMoreEveryShopsGroupsWithEachCodeEnlargedTheShopsAndTheCall() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		DiscountCouponNewActivity screen = fromMore();
		ListView list = list(screen);
		// There are two groups, one for each shop's coupon.
		assertEquals(2, rows(list));
		View latte = row(list, 0);
		assertEquals("晨光咖啡", text(latte, R.id.tv_shop_name));
		assertEquals("拿铁第二杯半价", text(latte, R.id.tv_coupon_title));
		assertEquals("￥9", text(latte, R.id.tv_price));
		// The coffee group has 1 used, 3 available and 0 expired, which adds up to the four serial
		// rows checked in its detail.
		assertEquals("已用(1)", text(latte, R.id.tv_already_use));
		assertEquals("可用(3)", text(latte, R.id.tv_available));
		assertEquals("过期(0)", text(latte, R.id.tv_expire));
		assertEquals("青柠美发", text(row(list, 1), R.id.tv_shop_name));

		DiscountCouponNewDetailActivity detail = detail(open(list, 0));
		assertEquals("拿铁第二杯半价", shown(detail, R.id.tv_coupon_title));
		assertEquals("同一单第二杯拿铁半价", shown(detail, R.id.tv_coupon_memo));
		assertEquals("可用(3)", shown(detail, R.id.tv_available));
		assertEquals("地址：示例市中心路1号", shown(detail, R.id.txt_address));
		ListView sns = (ListView) detail.findViewById(R.id.listview);
		assertEquals(4, rows(sns));
		assertEquals("1112100001", text(row(sns, 0), R.id.tv_coupon_sn));
		assertEquals("2024-01-01—2030-12-31", text(row(sns, 0), R.id.tv_effective));
		View used = row(sns, 3);
		assertEquals("1112400004", text(used, R.id.tv_coupon_sn));
		// The last serial number is the used one. It hides its use button and shows the used mark
		// instead.
		assertEquals(View.GONE, used.findViewById(R.id.btn_use).getVisibility());
		assertEquals(View.VISIBLE, used.findViewById(R.id.iv_used).getVisibility());

		// each serial number's own code, enlarged and closed by a tap
		String[] codes = { "1112100001", "1112200002" };
		// Only the first two rows are enlarged. Each dialog's code must end with that row's own
		// serial number.
		for (int i = 0; i < codes.length; i++) {
			String sn = codes[i];
			DiscountCouponQRDialog dialog = enlarge(sns, i);
			assertTrue(dialog.isShowing());
			assertEquals(sn, ((TextView) dialog.findViewById(R.id.tv_coupon_sn)).getText().toString());
			ImageView code = (ImageView) dialog.findViewById(R.id.qrimg);
			assertEquals("http://www.coupon-host.example/?B=1&C=1011&SN=" + sn, qr(code));
			code.performClick();
			assertFalse(dialog.isShowing());
		}

		// the held card's screen, and the call
		detail.findViewById(R.id.btn_shop_detail).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("101", card.getStringExtra("cardid"));
		// Opened from a group, the card screen is asked to hide its coupon entry.
		assertTrue(card.getBooleanExtra("hiddencoupon", false));
		detail.findViewById(R.id.btn_shop_tel).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The call dialog's title ends with the shop's number. Its neutral button confirms.
		assertTrue(shadowOf(call).getTitle().toString().endsWith("010-5550101"));
		call.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The main looper is idled so work posted by the button click runs before the call intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-5550101", dial.getDataString());

		// a shop whose card is not held: its store page is fetched first
		DiscountCouponNewDetailActivity hair = detail(open(list, 1));
		assertEquals("头皮护理体验券", shown(hair, R.id.tv_coupon_title));
		// Shop 2's card is not held, so tapping the shop area first fetches its store page. The
		// wait covers that request before the started intent is read.
		hair.findViewById(R.id.linearlayout_shop_detail).performClick();
		Backend.await(() -> !hair.isShowingLoading());
		Intent store = shadowOf(hair).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("CardStore", store.getStringExtra("CardType"));
		CardStoreResp shop = (CardStoreResp) store.getSerializableExtra("CardStoreResp");
		assertEquals("2", shop.getBid());
		assertEquals("青柠美发", shop.getName());
		assertEquals("010-5550201", shop.getTel());
	}

	@Test
	public void fromAHeldCardThatShopsGroupsOnlyAndSignedOutTheRefusal() throws Exception {
		// No one is signed in yet, so the groups load is refused and the list stays empty.
		DiscountCouponNewActivity signedOut = fromMore();
		assertEquals(0, rows(list(signedOut)));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		Backend.signIn(app, MOBILE, PASSWORD);
		final CardNewDetailsActivity card = Robolectric.buildActivity(CardNewDetailsActivity.class,
				new Intent(app, CardNewDetailsActivity.class).putExtra("cardid", "101")).setup().get();
		// Waits for the card to load, because the intent started by its right button carries the
		// card's bid and cardid.
		Backend.await(() -> card.getCardResp() != null);
		card.findViewById(R.id.btn_right).performClick();
		Intent intent = shadowOf(card).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("bid"));
		assertEquals("101", intent.getStringExtra("cardid"));
		ListView list = list(groups(intent));
		// Opened from card 101, only shop 1's group is listed.
		assertEquals(1, rows(list));
		assertEquals("拿铁第二杯半价", text(row(list, 0), R.id.tv_coupon_title));
	}
}
