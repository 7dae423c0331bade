/*
 * Checks two scan outcomes from the main screen through the MainScan helper, against the backend
 * replacement. A partner link with both sid and bid gets the member's uid added and opens in the
 * policy screen's WebView. Any other text, including this app's codes with unknown keys, opens the
 * plain result screen unchanged. A partner link with an empty sid or an unknown shop opens nothing
 * and shows the server's error toast.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs: a partner link scanned from the main screen opens the partner's site with the member's uid; any other text is shown as it is. */
@RunWith(RobolectricTestRunner.class)
public class ScanLinkAndTextTest {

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
	public void partnerLinkOpensTheSiteWithTheMembersUid() throws Exception {
		MainScan scan = new MainScan();
		Intent site = scan.scan("http://open.partner.example/magic.soft?sid=S01&bid=1");
		String addr = site.getStringExtra("addr");
		// The scan keeps the link as it is and adds a uid of 16 lowercase hex characters, which
		// the server supplies.
		assertTrue(addr, addr.matches("http://open\\.partner\\.example/magic\\.soft\\?sid=S01&bid=1&uid=[0-9a-f]{16}"));
		SettingPolicyActivity page = MainScan.open(SettingPolicyActivity.class, site);
		assertEquals(MainScan.string(R.string.qr_receipt), text(page, R.id.tv_title));
		assertEquals(addr, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// the same member and shop get the same uid again
		assertEquals(addr, scan.scan("http://open.partner.example/magic.soft?sid=S01&bid=1").getStringExtra("addr"));
	}

	@Test
	public void partnerLinkWithoutSourceOrShopOrWithAnUnknownShop() throws Exception {
		MainScan scan = new MainScan();
		// no sid: shown as plain text
		Intent shown = scan.scan("http://open.partner.example/magic.soft?bid=1");
		assertEquals("http://open.partner.example/magic.soft?bid=1", text(MainScan.open(ScanResultActivity.class, shown), R.id.tv_result));

		// an empty sid and an unknown shop are refused by the server
		assertNull(scan.scan("http://open.partner.example/magic.soft?sid=&bid=1"));
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertNull(scan.scan("http://open.partner.example/magic.soft?sid=S01&bid=99"));
		assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherTextIsShownAsItIs() throws Exception {
		MainScan scan = new MainScan();
		ScanResultActivity plain = MainScan.open(ScanResultActivity.class, scan.scan("会员日 8 折 WIFI:S:shop;;"));
		assertEquals("会员日 8 折 WIFI:S:shop;;", text(plain, R.id.tv_result));
		plain.findViewById(R.id.btn_back).performClick();
		assertTrue(plain.isFinishing());

		// a code of this app with keys it does not know is shown too
		Intent unknown = scan.scan("http://cards.example/?B=1&X=2");
		assertEquals("http://cards.example/?B=1&X=2", text(MainScan.open(ScanResultActivity.class, unknown), R.id.tv_result));

		// another site's link that names the partner's address is shown too
		String other = "http://shop.example/go?to=http://open.partner.example/magic.soft&sid=S01&bid=1";
		assertEquals(other, text(MainScan.open(ScanResultActivity.class, scan.scan(other)), R.id.tv_result));
	}
}
