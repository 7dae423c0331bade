/*
 * Checks CheckMsgService against a RecordingClient put in its client field, so each post is kept
 * and the test supplies the reply. A checkmsg reply maps card ids to sixteen counters, c1 to c16.
 * These end up in BadgeHelper's shared map as one CheckMsgResp per card, with sums over the
 * counters. checkMsgUpdate sends such entries back, and cancel only stops the listener from being
 * called.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The badge counters: checkmsg's reply fills them per card, the screens read them through the
 * counts, and send what they have read back as checkmsgupdate's msgs.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckMsgServiceTest {

	private final List<String> finished = new ArrayList<String>();
	private final PostRecordResponseListener listener = new PostRecordResponseListener() {
		@Override
		public void onFinish(String succString) {
			finished.add(succString);
		}

		@Override
		public void onFailed(String failString) {
			finished.add("failed:" + failString);
		}
	};
	private CheckMsgService service;
	private RecordingClient client;

	@Before
	public void setUp() {
		service = new CheckMsgService(RuntimeEnvironment.getApplication());
		client = new RecordingClient();
		service.client = client;
		// The badge map is reached through the shared BadgeHelper, so it is emptied before each
		// test.
		BadgeHelper.getBadgeHelper().getBadgeMap().clear();
	}

	/**
	 * Builds a JSON object with keys c1 to c16 from the first sixteen arguments; fewer than
	 * sixteen arguments throws.
	 */
	private static String counters(int... c) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < 16; i++) {
			json.put("c" + (i + 1), c[i]);
		}
		return json.toString();
	}

	private Callable<Boolean> badgeOf(final String cardid) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BadgeHelper.getBadgeHelper().getBadge(cardid) != null;
			}
		};
	}

	@Test
	public void checkMsgFillsEachCardsCounters() throws Exception {
		service.checkMsg(listener);
		assertTrue(client.urls.get(0).startsWith("https://api.service.example/v1/bizmessage/checkmsg?"));
		client.answer(0, "{\"result\":0,\"reason\":\"ok\",\"msgs\":{"
				+ "\"12\":" + counters(1, 0, 2, 3, 4, 0, 5, 0, 6, 7, 8, 9, 10, 11, 12, 13) + ","
				+ "\"34\":" + counters(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0) + "}}", badgeOf("34"));

		assertEquals(1, finished.size());
		CheckMsgResp card = BadgeHelper.getBadgeHelper().getBadge("12");
		// These are sums of particular counters: c1+c14+c15 give 24 messages, c9+c10+c12 give 22
		// points, and c3+c4+c11 give 13 balance.
		assertEquals(1 + 11 + 12, card.getMsgCount());
		assertEquals(6 + 7 + 9, card.getPointCount());
		assertEquals(2 + 3 + 8, card.getBalanceCount());
		assertEquals(4, card.getC5());
		assertEquals(5, card.getC7());
		assertEquals(13, card.getC16());
		// The total is the sum of all sixteen values, 91 here.
		assertEquals(91, card.getTotal());
		CheckMsgResp other = BadgeHelper.getBadgeHelper().getBadge("34");
		assertEquals(2, other.getC13());
		assertEquals(2, other.getTotal());
		assertNull(BadgeHelper.getBadgeHelper().getBadge("56"));
	}

	@Test
	public void cancelDropsOnlyThePendingCallback() throws Exception {
		service.checkMsg(listener);
		service.cancel();
		// The result comes as the string "0" here, against the number 0 in the first test; both
		// count as success.
		client.answer(0, "{\"result\":\"0\",\"reason\":\"\",\"msgs\":{\"12\":"
				+ counters(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0) + "}}", badgeOf("12"));
		// The badges still follow the reply; only the screen is not told.
		assertEquals(3, BadgeHelper.getBadgeHelper().getBadge("12").getC13());
		assertTrue(finished.isEmpty());

		service.checkMsg(listener);
		// A new checkMsg after cancel is answered normally, and post 1 gets its own handler.
		client.answer(1, "{\"result\":\"0\",\"reason\":\"again\",\"msgs\":{\"78\":"
				+ counters(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0) + "}}", badgeOf("78"));
		assertEquals(1, finished.size());
		assertEquals("again", finished.get(0));
	}

	@Test
	public void readCountsGoBackAsMsgsInCheckmsgsOwnShape() throws Exception {
		// As the coupon screen reports one card's read coupons
		CheckMsgResp read = new CheckMsgResp();
		read.setCardid("12");
		read.setC13(4);
		read.setC5(1);
		// Braces around the entry's text give an object keyed by card id, the same form that
		// checkmsg's msgs has.
		service.checkMsgUpdate("{" + read.toString() + "}", listener);
		assertTrue(client.urls.get(0).startsWith("https://api.service.example/v1/bizmessage/checkmsgupdate?"));
		// RequestParams prints as key=value, so cutting the leading msgs= leaves the JSON that was
		// sent.
		String msgs = client.params.get(0).toString().substring("msgs=".length());

		// The server gets JSON keyed by card id, parsed here by the app's own checkmsg reading
		service.checkMsg(null);
		client.answer(1, "{\"result\":0,\"reason\":\"\",\"msgs\":" + msgs + "}", badgeOf("12"));
		CheckMsgResp parsed = BadgeHelper.getBadgeHelper().getBadge("12");
		assertNotNull(parsed);
		assertEquals(4, parsed.getC13());
		assertEquals(1, parsed.getC5());
		// The 5 is 4 + 1 from the two counters that were set; the other fourteen went out as
		// zeros.
		assertEquals(5, parsed.getTotal());
		assertEquals(16, new JSONObject(msgs).getJSONObject("12").length());
	}
}
