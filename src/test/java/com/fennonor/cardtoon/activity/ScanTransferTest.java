package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Job: a card offered for transfer, scanned from the main screen, is shown and accepted. */
@RunWith(RobolectricTestRunner.class)
public class ScanTransferTest {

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

	private static ScanResultTempActivity show(MainScan scan, String code) throws Exception {
		ScanResultTempActivity screen = MainScan.open(ScanResultTempActivity.class, scan.scan(code));
		// The offered card's details arrive from the server after the screen opens, so the labels
		// are read only after this wait.
		Backend.await(() -> !screen.isShowingLoading());
		return screen;
	}

	private static void accept(ScanResultTempActivity screen) throws Exception {
		screen.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(screen::isFinishing);
	}

	@Test
	public void offeredCardIsShownAndAccepted() throws Exception {
		MainScan scan = new MainScan();
		Intent offer = scan.scan("http://cards.example/?F=2002&I=2");
		ScanResultTempActivity screen = MainScan.open(ScanResultTempActivity.class, offer);
		Backend.await(() -> !screen.isShowingLoading());
		assertEquals("王小明", text(screen, R.id.lbl_tempname));
		assertEquals("150.00", text(screen, R.id.lbl_newamounts));
		assertEquals("80", text(screen, R.id.lbl_newpoints));
		assertEquals("8.8", text(screen, R.id.lbl_newdiscounts));
		// no card of shop 2 held yet
		assertEquals("", text(screen, R.id.lbl_amounts));
		accept(screen);
		assertEquals(MainScan.string(R.string.recommend_card_get_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Returns the RESULT_OK to the main screen as the result of the offer Intent, as a real
		// scan would.
		MainScan.returnTo(scan.main, offer, screen);

		// shop 2's code now opens the card
		Intent card = scan.scan("http://cards.example/?B=2");
		assertEquals(CardNewDetailsActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void malformedUnknownOrTakenTransfers() throws Exception {
		MainScan scan = new MainScan();
		// a card number that is not a number: the text is shown as it is
		Intent shown = scan.scan("http://cards.example/?F=x2&I=2");
		assertEquals("二维码识别错误", ShadowToast.getTextOfLatestToast());
		assertEquals("http://cards.example/?F=x2&I=2", text(MainScan.open(ScanResultActivity.class, shown), R.id.tv_result));

		// a card that is not on offer
		ScanResultTempActivity unknown = show(scan, "http://cards.example/?F=2001&I=1");
		assertEquals("该会员卡不存在或已被领取", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(unknown, R.id.lbl_tempname));

		// shop 3's card shown twice: once taken, the second acceptance is refused
		ScanResultTempActivity first = show(scan, "http://cards.example/?F=2012&I=3");
		ScanResultTempActivity second = show(scan, "http://cards.example/?F=2012&I=3");
		accept(first);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		accept(second);
		assertEquals("该会员卡不存在或已被领取", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
	}
}
