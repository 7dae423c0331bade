/*
 * Checks the preview of a shop card the member does not hold, and joining it, against a local
 * backend replacement started once for the class. The test signs in and waits for the card list to
 * hold three entries. It clicks one entry and checks the intent that list starts. It then builds
 * the preview screen from that same intent to read the shop name, the reminder, the button label,
 * the intro and the logo zoom. Last, the join helper runs twice on fresh screens: the first join
 * finishes with RESULT_OK, and the second is refused by the server while that screen stays open.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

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

/** A shop's card the member does not hold, opened from the card list: its preview, and joining. */
@RunWith(RobolectricTestRunner.class)
public class NotCardDetailsActivityTest {

	/**
	 * Shared by every test in the class; it is set in startBackend and stopped once after the last
	 * test.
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

	/**
	 * Builds a new preview screen from the intent each time, so a second call starts from a fresh
	 * screen while the backend keeps the first join. It presses the right-hand button and confirms
	 * the dialog that press opens. It returns without waiting for the server's answer.
	 */
	private NotCardDetailsActivity join(Intent preview) {
		NotCardDetailsActivity n = Robolectric.buildActivity(NotCardDetailsActivity.class, preview).setup().get();
		// This is the button whose label the test checks as the get-card text; pressing it opens
		// the confirmation dialog read on the next line.
		n.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posted to the main looper before the caller starts
		// polling.
		shadowOf(Looper.getMainLooper()).idle();
		return n;
	}

	@Test
	public void previewsTheShopAndJoins() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The list and the join both need a signed-in account.
		Backend.signIn(ctx);
		// A coupon list run earlier in this JVM may have left the flag that reloads the list on resume.
		LaughCardActivitiy.isMoreCoupon = false;
		LaughCardActivitiy list = Robolectric.buildActivity(LaughCardActivitiy.class).setup().get();
		ListView l = ((PullToRefreshListView) list.findViewById(R.id.laugh_card_list)).getRefreshableView();
		// The list fills in from the server, so the test polls until the adapter holds the three
		// entries the backend serves.
		Backend.await(() -> l.getAdapter().getCount() == 3);
		// Position 1 of the refreshable list must be the recommended card. The asserts below check
		// that through the started intent's class and its CardType extra.
		l.performItemClick(null, 1, 0);
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("RecommendCard", preview.getStringExtra("CardType"));

		NotCardDetailsActivity n = Robolectric.buildActivity(NotCardDetailsActivity.class, preview).setup().get();
		// Moves the main looper clock forward one second so that posted and delayed work,
		// including filling the views, runs before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("青柠美发", ((TextView) n.findViewById(R.id.tv_card_title)).getText().toString());
		assertEquals(View.VISIBLE, n.findViewById(R.id.layout_remind).getVisibility());
		// the reminder names the shop and its card's discount
		assertTrue(((TextView) n.findViewById(R.id.tv_remind)).getText().toString().startsWith("您在青柠美发有一张会员卡，折扣8.8,余额0.00,积分0,"));
		assertEquals(n.getString(R.string.card_details_get_card), ((TextView) n.findViewById(R.id.btn_right)).getText().toString());
		assertEquals("剪发、烫染、护理", ((TextView) n.findViewById(R.id.txt_shop_intro)).getText().toString());
		// Tapping the logo starts the zoom screen with the logo's full URL in the imageurl extra.
		n.findViewById(R.id.iv_shop_logo).performClick();
		Intent zoom = shadowOf(n).getNextStartedActivity();
		assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("http://api.cardservice.example/upload/biz/2/logo.png", zoom.getStringExtra("imageurl"));

		NotCardDetailsActivity joined = join(preview);
		// Joining goes through the server, so the test polls until the screen finishes itself.
		Backend.await(() -> joined.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(joined).getResultCode());

		// A second join is refused by the server; the preview stays.
		NotCardDetailsActivity again = join(preview);
		Backend.await(() -> "您已经有这张会员卡了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}
}
