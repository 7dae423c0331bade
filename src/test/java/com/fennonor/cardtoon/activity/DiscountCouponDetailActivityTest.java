/*
 * Tests the coupon detail screen reached three ways. It is clicked from the all-coupons list,
 * replaying the exact intent the list sent, opened by a message id ("tid"), and opened by an
 * unknown serial number. The rendered QR bitmaps are decoded with ZXing to check what they carry.
 * The tests follow the intents started for zooming the picture, opening the held card and opening
 * the not-held shop. The give-away dialog is driven through its refusals and both success paths.
 * Results are fed back through receiveResult to the detail screen and to the list screen, checking
 * how each one updates.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.MOBILE;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.PASSWORD;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.list;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.open;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.rows;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.start;
import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.views.ui.DateDialog;
import com.fennonor.app.views.ui.QRDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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

/**
 * Job: a coupon opened from the list by its serial number: its QR code enlarged, the picture
 * zoomed, the shop opened (held card or not-held card screen), and the coupon given to a friend
 * by a mobile typed or picked from the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponDetailActivityTest {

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

	/** The text of the QR code an image view shows. */
	static String qr(ImageView view) throws Exception {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** The all-coupons list, and the detail screen of the coupon with that serial number opened from it. */
	private DiscountCouponDetailActivity openFromList(DiscountCouponActivity[] listScreen, Intent[] opened, String sn)
			throws Exception {
		listScreen[0] = start(new Intent(app, DiscountCouponActivity.class));
		ListView list = list(listScreen[0]);
		// Clicks rows one at a time until an intent carries the wanted serial number, stopping at
		// the first match. If no row matches, opened[0] stays null.
		for (int i = 0; i < rows(list) && opened[0] == null; i++) {
			Intent intent = open(list, i);
			if (sn.equals(intent.getStringExtra("sn")))
				opened[0] = intent;
		}
		final DiscountCouponDetailActivity detail = Robolectric.buildActivity(DiscountCouponDetailActivity.class, opened[0])
				.setup().get();
		// The detail loads asynchronously. It is returned only after its loading indicator clears.
		Backend.await(() -> !detail.isShowingLoading());
		return detail;
	}

	/**
	 * Tapping give shows a DateDialog. A null mobile leaves the input untouched, so the caller can
	 * fill it another way, such as the contacts picker.
	 */
	private static DateDialog giveDialog(DiscountCouponDetailActivity detail, String mobile) {
		detail.findViewById(R.id.btn_giveto).performClick();
		DateDialog dialog = (DateDialog) ShadowDialog.getLatestDialog();
		if (mobile != null)
			((EditText) dialog.findViewById(R.id.dialog_input_mobile)).setText(mobile);
		return dialog;
	}

	private static void ok(DateDialog dialog) throws Exception {
		// The toast count is taken before the click, so the wait ends on the toast this click
		// produced, success or refusal. An earlier toast can't end it.
		final int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Backend.await(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void showsTheCouponEnlargesItsCodeZoomsOpensTheHeldCardAndGivesItToATypedMobile() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		DiscountCouponActivity[] listScreen = new DiscountCouponActivity[1];
		Intent[] opened = new Intent[1];
		DiscountCouponDetailActivity detail = openFromList(listScreen, opened, "1112300003");

		assertEquals("晨光咖啡", text(detail, R.id.txt_biz_name));
		assertEquals("1112300003", text(detail, R.id.txt_sn));
		assertEquals(app.getString(R.string.discount_coupon_details_activity_unused), text(detail, R.id.txt_state));
		assertEquals("拿铁第二杯半价", text(detail, R.id.txt_title));
		assertEquals("2024-01-01至2030-12-31", text(detail, R.id.txt_effective));
		assertEquals("同一单第二杯拿铁半价", text(detail, R.id.txt_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_giveto).getVisibility());
		String code = "http://www.couponhost.example/?B=1&C=1011&SN=1112300003";
		// The small code must decode to the link built from shop, coupon and serial number. The
		// enlarged code below is checked against the same text.
		assertEquals(code, qr((ImageView) detail.findViewById(R.id.iv_sn_qr)));

		// the code enlarged, closed by a tap
		detail.findViewById(R.id.iv_sn_qr).performClick();
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large instanceof QRDialog && large.isShowing());
		ImageView big = (ImageView) large.findViewById(R.id.qrimg);
		assertEquals(code, qr(big));
		// The enlarged bitmap is drawn at the dialog's QRImageWidth, and tapping it closes the
		// dialog.
		assertEquals(((QRDialog) large).QRImageWidth, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		big.performClick();
		assertFalse(large.isShowing());

		detail.findViewById(R.id.imageView).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom screen receives the coupon picture's address, not the QR code.
		assertEquals("http://api.cardservice.example/upload/coupon/1111.png", zoom.getStringExtra("imageurl"));

		detail.findViewById(R.id.txt_biz_name).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
		// Shop 1's card 101 is held, so tapping the shop name opens that card's screen with its
		// id.
		assertEquals("101", card.getStringExtra("cardid"));

		// to a mobile not yet registered: the invitation goes by SMS
		ok(giveDialog(detail, "13900000011"));
		assertEquals(app.getString(R.string.discount_coupon_details_activity_give_to_success), ShadowToast.getTextOfLatestToast());
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000011", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("拿铁第二杯半价"));
		// Once the coupon is given, the detail closes with OK.
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// the list takes it back and reloads without the coupon given
		ListView list = list(listScreen[0]);
		int before = rows(list);
		// Returning OK under the original request intent makes the list reload, and the given
		// coupon is gone, so there is one row fewer.
		shadowOf(listScreen[0]).receiveResult(opened[0], Activity.RESULT_OK, null);
		Backend.await(() -> rows(list) == before - 1);
	}

	@Test
	public void opensTheNotHeldShopAndGivesToAContactAfterRefusals() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		DiscountCouponActivity[] listScreen = new DiscountCouponActivity[1];
		Intent[] opened = new Intent[1];
		// This is shop 2's coupon, whose card the member does not hold.
		DiscountCouponDetailActivity detail = openFromList(listScreen, opened, "2112500005");
		assertEquals("青柠美发", text(detail, R.id.txt_biz_name));

		// the shop's card is not held: its screen, from which the member joins
		detail.findViewById(R.id.txt_biz_name).performClick();
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), store.getComponent().getClassName());
		// The not-held shop screen receives a CardStoreResp built for shop 2 with a card count of
		// "0".
		assertEquals("CardStore", store.getStringExtra("CardType"));
		CardStoreResp shop = (CardStoreResp) store.getSerializableExtra("CardStoreResp");
		assertEquals("2", shop.getBid());
		assertEquals("青柠美发", shop.getName());
		assertEquals("0", shop.getCardnum());
		// OK from the shop screen means the member joined. The detail records a CANCELED result
		// that carries the joined shop's bid.
		shadowOf(detail).receiveResult(store, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
		Intent joined = shadowOf(detail).getResultIntent();
		assertEquals("2", joined.getStringExtra("bid"));
		// the list marks that shop's coupons as held
		shadowOf(listScreen[0]).receiveResult(opened[0], Activity.RESULT_CANCELED, joined);
		ListView list = list(listScreen[0]);
		Intent again = null;
		for (int i = 0; i < rows(list) && again == null; i++) {
			Intent intent = open(list, i);
			if ("2112500005".equals(intent.getStringExtra("sn")))
				again = intent;
		}
		assertEquals(1, ((TransactionBizInfoResp) again.getSerializableExtra("transactionBizInfoResp")).getCardnum());

		// a malformed mobile, then the member's own: both refused, the dialog stays
		DateDialog dialog = giveDialog(detail, "1380000");
		ok(dialog);
		assertEquals(app.getString(R.string.txt_check_mobile), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.dialog_input_mobile)).setText(MOBILE);
		ok(dialog);
		assertEquals("不能转赠给自己", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(detail.isFinishing());

		// a friend picked from the contacts, already a member: no SMS
		dialog.findViewById(R.id.txt_addbook).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(SelectFriendFromContactsActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's result puts its "tel" extra into the dialog's mobile field.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tel", Backend.DEMO_MOBILE));
		assertEquals(Backend.DEMO_MOBILE, ((EditText) dialog.findViewById(R.id.dialog_input_mobile)).getText().toString());
		ok(dialog);
		assertEquals(app.getString(R.string.discount_coupon_details_activity_give_to_success), ShadowToast.getTextOfLatestToast());
		// The demo mobile is already a member, so success starts no SMS intent.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(dialog.isShowing());
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void openedFromItsMessageTheNotHeldShopIsJoinedAndThenOpensAsHeld() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		final DiscountCouponDetailActivity detail = Robolectric.buildActivity(DiscountCouponDetailActivity.class,
				new Intent(app, DiscountCouponDetailActivity.class).putExtra("tid", "1125")).setup().get();
		// Opened by message id, the screen has nothing to show until the load fills in the shop
		// name, so the wait is on that text.
		Backend.await(() -> "青柠美发".equals(text(detail, R.id.txt_biz_name)));
		// shop 2's card is not held: its screen, from which the member joins; the name then opens the card
		detail.findViewById(R.id.txt_biz_name).performClick();
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), store.getComponent().getClassName());
		// After the join result, the same name tap opens the card screen instead of the shop
		// screen.
		shadowOf(detail).receiveResult(store, Activity.RESULT_OK, null);
		assertEquals("2", shadowOf(detail).getResultIntent().getStringExtra("bid"));
		detail.findViewById(R.id.txt_biz_name).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void anUnknownSerialNumberIsRefusedAndCloses() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		// The server does not know this serial number, so the screen toasts the refusal and closes
		// with CANCELED.
		final DiscountCouponDetailActivity detail = Robolectric.buildActivity(DiscountCouponDetailActivity.class,
				new Intent(app, DiscountCouponDetailActivity.class).putExtra("sn", "9999999999").putExtra("isDiscountCoupon", 1))
				.setup().get();
		Backend.await(() -> detail.isFinishing());
		assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
	}
}
