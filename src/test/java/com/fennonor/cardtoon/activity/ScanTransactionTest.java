/*
 * Scans transaction codes from the main screen, checks the pending transaction each one shows and
 * confirms it, against a backend server started once for the class. The query key picks the kind
 * of code: Q is a shop's counter code, P a points redemption and T a transaction number. show
 * opens the screen that MainScan.scan points to and waits until its loading indicator is gone,
 * because the transaction arrives from the server asynchronously. confirm clicks the button,
 * accepts the dialog through MainScan.confirm, and waits for the screen to finish. Balances
 * checked in one step depend on the confirmations before it in the same test, so the steps inside
 * a test must keep their order.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennonor.app.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Job: a transaction code scanned from the main screen shows the pending transaction and confirms it, joining the shop first where needed. */
@RunWith(RobolectricTestRunner.class)
public class ScanTransactionTest {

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

	/** Opens the transaction screen for code and waits for the transaction it shows. */
	private static ScanResultTransactionActivity show(MainScan scan, String code) throws Exception {
		ScanResultTransactionActivity screen = MainScan.open(ScanResultTransactionActivity.class, scan.scan(code));
		// Labels are read only after this point, once the loaded transaction has filled them in.
		Backend.await(() -> !screen.isShowingLoading());
		return screen;
	}

	/**
	 * The screen finishes on a refusal as well as on success, so callers read the toast and result
	 * code only after this returns.
	 */
	private static void confirm(ScanResultTransactionActivity screen) throws Exception {
		screen.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(screen::isFinishing);
	}

	@Test
	public void counterCodeAndPointsCodeShowAndConfirm() throws Exception {
		MainScan scan = new MainScan();
		// the counter code of shop 1's stored-value payment
		ScanResultTransactionActivity money = show(scan, "http://cards.example/?Q=Q8001");
		assertEquals("晨光咖啡", text(money, R.id.lbl_name));
		assertEquals(MainScan.string(R.string.transaction_fragment_form_amount), text(money, R.id.lbl_type));
		assertEquals("36.00", text(money, R.id.lbl_money));
		assertEquals("门店消费", text(money, R.id.lbl_memo));
		// The card's state before paying: a balance of 200.00 and 120 points.
		assertEquals("200.00", text(money, R.id.lbl_amounts));
		assertEquals("120", text(money, R.id.lbl_points));
		confirm(money);
		assertEquals(MainScan.string(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
		// This payment is at a shop already joined, and the screen finishes with RESULT_CANCELED
		// even on success, whereas the join-first payment below finishes with RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(money).getResultCode());

		// a points redemption at the same shop: the payment's 36 points were added before
		ScanResultTransactionActivity points = show(scan, "http://cards.example/?P=P20240001");
		assertEquals(MainScan.string(R.string.transaction_fragment_form_point), text(points, R.id.lbl_type));
		assertEquals("50", text(points, R.id.lbl_money));
		assertEquals("164.00", text(points, R.id.lbl_amounts));
		assertEquals("156", text(points, R.id.lbl_points));
		confirm(points);
		assertEquals(MainScan.string(R.string.transaction_success), ShadowToast.getTextOfLatestToast());

		// the payment is done: its number and its counter code are now refused
		show(scan, "http://cards.example/?T=T20240001");
		assertEquals("该交易已完成", ShadowToast.getTextOfLatestToast());
		// Cleared so that the next assertion reads the toast from the second scan rather than the
		// one left over from the first.
		ShadowToast.reset();
		show(scan, "http://cards.example/?Q=Q8001");
		assertEquals("该交易已完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentAtAShopNotJoinedJoinsFirst() throws Exception {
		MainScan scan = new MainScan();
		Intent payment = scan.scan("http://cards.example/?T=T20240002");
		ScanResultTransactionActivity screen = MainScan.open(ScanResultTransactionActivity.class, payment);
		// no card at shop 2: the shop's member screen opens first
		Backend.await(() -> !screen.isShowingLoading());
		Intent join = shadowOf(screen).getNextStartedActivity();
		ScanResultMemberActivity member = MainScan.open(ScanResultMemberActivity.class, join);
		Backend.await(() -> !member.isShowingLoading());
		assertEquals("青柠美发", text(member, R.id.lbl_name));
		member.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(member::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());

		// joined: the payment shows against the new card and is confirmed
		MainScan.returnTo(screen, join, member);
		Backend.await(() -> "58.00".equals(text(screen, R.id.lbl_money)));
		assertEquals(MainScan.string(R.string.transaction_fragment_form_cash), text(screen, R.id.lbl_type));
		// The new card holds 0.00, and the payment type now reads as cash.
		assertEquals("0.00", text(screen, R.id.lbl_amounts));
		confirm(screen);
		assertEquals(MainScan.string(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void emptyUnknownOrRefusedTransactions() throws Exception {
		MainScan scan = new MainScan();
		// no number: nothing loads and confirming does nothing
		ScanResultTransactionActivity empty = MainScan.open(ScanResultTransactionActivity.class, scan.scan("http://cards.example/?T="));
		empty.findViewById(R.id.btn_join).performClick();
		// No confirmation dialog appears and the screen stays open, so without a number the click
		// does nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(empty.isFinishing());

		// a number the server does not know
		show(scan, "http://cards.example/?T=T99990000");
		assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());

		// more points than the card holds: refused on confirming
		ScanResultTransactionActivity points = show(scan, "http://cards.example/?P=P12000001");
		// The redemption still displays its 5000 points; the shortage comes out only on
		// confirming, where the screen finishes with RESULT_CANCELED.
		assertEquals("5000", text(points, R.id.lbl_money));
		confirm(points);
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(points).getResultCode());
	}
}
