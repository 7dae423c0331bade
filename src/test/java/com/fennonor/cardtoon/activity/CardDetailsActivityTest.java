/*
 * Opens CardDetailsActivity for seeded card 101 as the signed-in member and checks its pager: the
 * card title and QR code, the points and balance from the server, and the shop name and logo. It
 * also checks the screens its buttons start, with their extras. rebuiltQrCodeWidth detaches and
 * reattaches the QR page's fragment so its view is built again, and the test requires the new code
 * to have the first code's width.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.Backend;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The three-page card screen, run by intent with the extras it reads (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsActivityTest {

	/**
	 * Kept so the class can stop the server it started.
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

	@Test
	public void showsQrBarcodeAndDetailsPages() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The card request is made as the seeded member.
		Backend.signIn(ctx);
		CardDetailsActivity a = Robolectric.buildActivity(CardDetailsActivity.class,
				new Intent(ctx, CardDetailsActivity.class).putExtra("cardid", "101").putExtra("shop_name", "晨光咖啡")).setup().get();
		// Assumes a dialog was shown while the card loads; the wait ends once that dialog is
		// closed.
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Then a second of looper time passes, so posts delayed by up to a second have run before
		// the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The title is the shop_name extra followed by a fixed suffix.
		assertEquals("晨光咖啡会员卡", ((TextView) a.findViewById(R.id.tv_card_title)).getText().toString());
		assertTrue(((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
		// The points and balance are card 101's values in the seed data, with the balance shown to
		// two decimals.
		assertEquals("120", ((TextView) a.findViewById(R.id.tv_integral)).getText().toString());
		assertEquals("200.00", ((TextView) a.findViewById(R.id.tv_remaining)).getText().toString());
		assertEquals("晨光咖啡", ((TextView) a.findViewById(R.id.tv_shop_name)).getText().toString());
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Page 2 holds the logo; clicking it opens the zoom screen with the logo's URL.
		a.findViewById(R.id.iv_shop_logo).performClick();
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("http://api.cardservice.example/upload/biz/1/logo.png", zoom.getStringExtra("imageurl"));

		a.findViewById(R.id.btn_right).performClick();
		Intent coupons = shadowOf(a).getNextStartedActivity();
		assertEquals(DiscountCouponActivity.class.getName(), coupons.getComponent().getClassName());
		// The coupon screen gets the card's bid and its cardid.
		assertEquals("1", coupons.getStringExtra("bid"));
		assertEquals("101", coupons.getStringExtra("cardid"));
		a.findViewById(R.id.point_consume_layout).performClick();
		assertEquals("晨光咖啡", shadowOf(a).getNextStartedActivity().getStringExtra("shop_name"));

		// The QR page's view is destroyed and built again while its fragment lives on: the code is
		// as small as before.
		int small = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap().getWidth();
		assertEquals(small, rebuiltQrCodeWidth(a));

		// Without a card id nothing is asked and the no-data text shows.
		CardDetailsActivity none = Robolectric.buildActivity(CardDetailsActivity.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_online_card_info).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.btn_right).getVisibility());
	}

	/** Destroys and builds again the view of the pager's QR page, whose fragment lives on; the width of its new code. */
	static int rebuiltQrCodeWidth(FragmentActivity a) {
		FragmentManager fm = a.getSupportFragmentManager();
		// FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
		// id>:<position>, so position 0 finds the QR page.
		Fragment qr = fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		// Detach destroys the view but keeps the fragment. Executing each transaction at once
		// makes the attach rebuild the view before it is read.
		fm.beginTransaction().detach(qr).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(qr).commit();
		fm.executePendingTransactions();
		ImageView code = (ImageView) qr.getView().findViewById(R.id.iv_qrcode);
		return ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth();
	}
}
