/*
 * Drives the main screen's scanner through shop codes against a backend server started once for
 * the class and stopped after it, checking which screen each code leads to. MainScan.scan turns a
 * code into the Intent the main screen would start, and MainScan.open launches that Intent so its
 * views and buttons can be read. Each join is a button click, then MainScan.confirm, then
 * Backend.await until the screen finishes, because the join's answer arrives off the main thread.
 * Main screens opened during a test are destroyed afterwards by SettingJobsTest.closeMainScreens,
 * so later tests start without them.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fennonor.app.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Job: a shop's code scanned from the main screen opens the member card already held, or offers to join the shop. */
@RunWith(RobolectricTestRunner.class)
public class ScanShopCodeTest {

	/**
	 * Both tests share one server, and neither reads a shop the other changes: the first uses
	 * shops 1 and 2, the second x1, 99 and 3, so the tests pass in either order.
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

	@After
	public void closeMains() {
		SettingJobsTest.closeMainScreens();
	}

	@Test
	public void shopCodeOpensTheHeldCardOrJoinsTheShop() throws Exception {
		MainScan scan = new MainScan();
		// shop 1: the member holds its card already
		Intent held = scan.scan("http://cards.example/?B=1");
		assertEquals(CardNewDetailsActivity.class.getName(), held.getComponent().getClassName());
		assertEquals("101", held.getStringExtra("cardid"));

		// shop 2, recommended by member 1001: the shop is shown and joined
		Intent offer = scan.scan("http://cards.example/?B=2&C=1001");
		ScanResultMemberActivity member = MainScan.open(ScanResultMemberActivity.class, offer);
		assertEquals("青柠美发", text(member, R.id.lbl_name));
		assertEquals("VIP", text(member, R.id.lbl_rank));
		assertEquals("010-5550201", text(member, R.id.lbl_tel));
		assertEquals("示例市花园街12号", text(member, R.id.lbl_addr));
		member.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		// isFinishing turns true only once the join's answer has arrived, so the toast and result
		// code are read after this wait.
		Backend.await(member::isFinishing);
		assertEquals(MainScan.string(R.string.card_store_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());

		// back on the main screen the card lists hear of the new card
		final boolean[] heard = new boolean[1];
		// Registered before returnTo so the broadcast that follows the join result is not missed;
		// heard is a one-element array so the anonymous receiver can set it.
		LocalBroadcastManager.getInstance(scan.main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard[0] = true;
			}
		}, new IntentFilter("com.fennonor.cardtoon.notice.addcardfromstore"));
		// Hands the member screen's RESULT_OK back to the main screen as the result of the offer
		// Intent it started.
		MainScan.returnTo(scan.main, offer, member);
		Backend.await(() -> heard[0]);

		// the shop's code now opens the new card
		Intent joined = scan.scan("http://cards.example/?B=2");
		assertEquals(CardNewDetailsActivity.class.getName(), joined.getComponent().getClassName());
		assertEquals("102", joined.getStringExtra("cardid"));
	}

	@Test
	public void malformedUnknownOrAlreadyJoinedShopCodes() throws Exception {
		MainScan scan = new MainScan();
		// a shop id that is not a number: the text is shown as it is
		Intent shown = scan.scan("http://cards.example/?B=x1");
		// A shop id that is not a number is refused with the toast, yet an Intent is still
		// returned, and it opens the plain result screen showing the raw code.
		assertEquals("二维码识别错误", ShadowToast.getTextOfLatestToast());
		ScanResultActivity result = MainScan.open(ScanResultActivity.class, shown);
		assertEquals("http://cards.example/?B=x1", text(result, R.id.tv_result));

		// a shop the server does not know
		assertNull(scan.scan("http://cards.example/?B=99"));
		assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());

		// shop 3 offered twice; joining from the second screen is refused
		ScanResultMemberActivity first = MainScan.open(ScanResultMemberActivity.class, scan.scan("http://cards.example/?B=3"));
		ScanResultMemberActivity second = MainScan.open(ScanResultMemberActivity.class, scan.scan("http://cards.example/?B=3"));
		first.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(first::isFinishing);
		second.findViewById(R.id.btn_join).performClick();
		MainScan.confirm();
		Backend.await(second::isFinishing);
		assertEquals("您已经有这张会员卡了", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
	}
}
