/*
 * Checks the in-page scanner: each scanned code opens its panel, and each panel's action runs
 * through a confirmation and ends with a toast. The scan helper polls until the button is
 * disabled, a new toast appears or a screen starts. The act helper clicks the panel's action,
 * confirms it, and waits for a toast. The steps of the first test depend on one another through
 * backend state. Shop 3 is joined before its code opens the card, and the transfer is accepted
 * before the payment shows in the transaction panel. The last test also covers codes sent by local
 * broadcast, before and after the screen is destroyed.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fennonor.app.Backend;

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

/** Job: the in-page scanner, opened by intent, shows each kind of code in its panel and runs the panel's action. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	/**
	 * Shared by all tests; set in startServer and stopped once after the last test.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Signs in before building the screen because the panels' actions call the server for the
	 * member.
	 */
	private static ScanActivity open() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).setup().get();
	}

	/**
	 * Panels are fragments looked up by their container id; their views' visibility tells whether
	 * the panel is shown.
	 */
	private static View panel(ScanActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id).getView();
	}

	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	/** Scans code and waits for a panel, a toast or a started screen. */
	private static void scan(final ScanActivity a, String code) throws Exception {
		final View scanBtn = a.findViewById(R.id.scanBtn);
		assertTrue(scanBtn.isEnabled());
		// Counted before the scan so that only a toast caused by this scan ends the wait.
		final int toasts = ShadowToast.shownToastCount();
		MainScan.capture(a, scanBtn, code);
		// An open panel disables the scan button, so the disabled button, a new toast or a started
		// screen each shows the scan was handled.
		Backend.await(() -> !scanBtn.isEnabled() || ShadowToast.shownToastCount() > toasts || shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Runs the shown panel's action through its confirmation dialog; returns the toast it ends with. */
	private static String act(ScanActivity a, View panel) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		panel.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(() -> ShadowToast.shownToastCount() > toasts);
		// After its action the panel hides and the scan button works again, ready for the next
		// scan.
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(a.findViewById(R.id.scanBtn).isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachKindOfCodeInItsPanel() throws Exception {
		ScanActivity a = open();
		View result = panel(a, R.id.scan_result_fragment), member = panel(a, R.id.member_fragment);
		View transaction = panel(a, R.id.transaction_fragment), temp = panel(a, R.id.temp_fragment);
		assertEquals(View.GONE, result.getVisibility());

		// other text is shown, and closed
		scan(a, "hello 123");
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("hello 123", text(result, R.id.tv_result));
		result.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, result.getVisibility());

		// shop 3 is joined
		scan(a, "http://cardapp.example/?B=3");
		assertEquals(View.VISIBLE, member.getVisibility());
		assertEquals("悦读书店", text(member, R.id.lbl_name));
		assertEquals(MainScan.string(R.string.card_store_add_success), act(a, member));

		// a payment at shop 2, where the member holds no card: shop 2 is offered first
		scan(a, "http://cardapp.example/?T=T20240002");
		assertEquals("青柠美发", text(member, R.id.lbl_name));
		member.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, member.getVisibility());

		// shop 2's card offered for transfer is accepted
		scan(a, "http://cardapp.example/?F=2002&I=2");
		assertEquals(View.VISIBLE, temp.getVisibility());
		assertEquals("王小明", text(temp, R.id.lbl_tempname));
		assertEquals("150.00", text(temp, R.id.lbl_newamounts));
		assertEquals(MainScan.string(R.string.recommend_card_get_success), act(a, temp));

		// now the payment shows against that card and is confirmed
		scan(a, "http://cardapp.example/?T=T20240002");
		assertEquals(View.VISIBLE, transaction.getVisibility());
		assertEquals(MainScan.string(R.string.transaction_fragment_form_cash), text(transaction, R.id.lbl_type));
		assertEquals("58.00", text(transaction, R.id.lbl_money));
		assertEquals("150.00", text(transaction, R.id.lbl_amounts));
		assertEquals(MainScan.string(R.string.transaction_success), act(a, transaction));

		// shop 3's code now opens the card joined above
		scan(a, "http://cardapp.example/?B=3");
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("103", card.getStringExtra("cardid"));
	}

	@Test
	public void unknownShopOrTransactionAndUnknownKeys() throws Exception {
		ScanActivity a = open();
		scan(a, "http://cardapp.example/?B=99");
		assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
		scan(a, "http://cardapp.example/?T=T99990000");
		assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, panel(a, R.id.member_fragment).getVisibility());
		assertEquals(View.GONE, panel(a, R.id.transaction_fragment).getVisibility());

		// keys it does not know: nothing is asked and nothing shown
		int toasts = ShadowToast.shownToastCount();
		MainScan.capture(a, a.findViewById(R.id.scanBtn), "http://cardapp.example/?B=1&X=2");
		// A condition already true gives the scan's work one round of waiting. Nothing here
		// signals when the scan is done.
		Backend.await(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.findViewById(R.id.scanBtn).isEnabled());
		assertFalse(a.isFinishing());
	}

	/** Hands code to the screen as the scan broadcast does. */
	private static void broadcast(String code) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.fennonor.cardtoon.notice.scanopencamera").putExtra("result", code));
		SettingJobsTest.idle();
	}

	@Test
	public void broadcastScanClosesTheOpenPanelAndReachesOnlyAnOpenScreen() throws Exception {
		// Kept as a controller so the screen can be taken through pause, stop and destroy later.
		ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).setup();
		ScanActivity a = c.get();
		View result = panel(a, R.id.scan_result_fragment);
		scan(a, "hello 123");
		assertEquals(View.VISIBLE, result.getVisibility());

		// a code with keys it does not know opens nothing: the panel closes and the button works again
		broadcast("http://cardapp.example/?B=1&X=2");
		assertEquals(View.GONE, result.getVisibility());
		assertTrue(a.findViewById(R.id.scanBtn).isEnabled());

		// a closed screen no longer takes scans
		c.pause().stop().destroy();
		broadcast("hello 123");
		assertEquals(View.GONE, result.getVisibility());
	}
}
