/*
 * Saves bills for two members and two cards, then checks by content, in order, what
 * MyBillTableHelper's searches return. searchMyBillTable narrows to one member's card and
 * searchAllMyBillTable to all of a member's cards. Both take a keyword and a start and end day,
 * where an empty one means no limit, and both list bills oldest first.
 */
package com.fennonor.app.db;

import static org.junit.Assert.assertEquals;

import com.fennonor.app.entity.MyBillResp;
import com.fennonor.app.helper.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bills of an offline card as MyBillActivity and MyBillSearchActivity list them. */
@RunWith(RobolectricTestRunner.class)
public class MyBillTableHelperTest {

	private MyBillTableHelper helper;

	@Before
	public void setUp() {
		helper = new MyBillTableHelper(RuntimeEnvironment.getApplication());
	}

	private void save(int cid, int card, String content, double amount, String time) {
		MyBillResp bill = new MyBillResp();
		bill.setCid(cid);
		bill.setOffinecardid(card);
		bill.setContent(content);
		bill.setAmount(amount);
		// Stored as the text of the long that DateUtils makes from the time string.
		bill.setCreationtime(DateUtils.getLongDateString(time) + "");
		helper.saveMyBill(bill);
	}

	private static List<String> contents(List<MyBillResp> bills) {
		List<String> contents = new ArrayList<String>();
		for (MyBillResp bill : bills) {
			contents.add(bill.getContent());
		}
		return contents;
	}

	@Test
	public void searchesOneCardOrAllCardsByKeywordAndDays() {
		save(7, 1, "taxi", 30, "2024-03-02 09:00:00");
		save(7, 1, "coffee", 12.5, "2024-03-01 08:00:00");
		save(7, 1, "lunch", 45, "2024-03-05 12:00:00");
		save(7, 2, "taxi home", 28, "2024-03-01 23:30:00");
		// This bill has cid 8 but the same card number and content as member 7's taxi, so every
		// search below must leave it out.
		save(8, 1, "taxi", 99, "2024-03-01 10:00:00");

		assertEquals(Arrays.asList("coffee", "taxi", "lunch"), contents(helper.searchMyBillTable("7", "1", "", "", "")));
		assertEquals(Arrays.asList("taxi"), contents(helper.searchMyBillTable("7", "1", "tax", "", "")));
		// The keyword also matches the amount.
		assertEquals(Arrays.asList("coffee"), contents(helper.searchMyBillTable("7", "1", "12.5", "", "")));
		// The end day counts whole: the 03-02 09:00 taxi is in and the 03-05 lunch is out.
		assertEquals(Arrays.asList("coffee", "taxi"),
				contents(helper.searchMyBillTable("7", "1", "", "2024-03-01", "2024-03-02")));
		assertEquals(Arrays.asList("taxi", "lunch"), contents(helper.searchMyBillTable("7", "1", "", "2024-03-02", "")));
		assertEquals(Arrays.asList("taxi home", "taxi"),
				contents(helper.searchAllMyBillTable("7", "taxi", "2024-03-01", "2024-03-02")));
	}
}
