/*
 * Saves offline cards through MyEntityCardTableHelper and reads them back as names.
 * getMyEntityCard lists one member's cards, oldest creationtime first. Saving a card whose
 * offinecardid already exists replaces that card. searchMyEntityCard matches part of a name or
 * number, and a card found that way is passed to deleteMyEntityCard.
 */
package com.fennonor.app.db;

import static org.junit.Assert.assertEquals;

import com.fennonor.app.entity.MyEntityCardResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline cards of a member as SettingMyEntityCardActivity and ModificationCardActivity keep them. */
@RunWith(RobolectricTestRunner.class)
public class MyEntityCardTableHelperTest {

	private MyEntityCardTableHelper helper;

	@Before
	public void setUp() {
		helper = new MyEntityCardTableHelper(RuntimeEnvironment.getApplication());
	}

	private void save(String id, String cid, String name, String num, String time) {
		MyEntityCardResp card = new MyEntityCardResp();
		card.setOffinecardid(id);
		card.setCid(cid);
		card.setCardname(name);
		card.setCardnum(num);
		card.setCreationtime(time);
		helper.saveMyEntityCard(card);
	}

	private static List<String> names(List<MyEntityCardResp> cards) {
		List<String> names = new ArrayList<String>();
		for (MyEntityCardResp card : cards) {
			names.add(card.getCardname());
		}
		return names;
	}

	@Test
	public void savingAgainUpdatesTheCardOfThatId() {
		// The timestamps make c2 the older of member 7's cards even though it is saved second; c3
		// belongs to member 8.
		save("c1", "7", "Coffee Club", "6200123", "1700000100");
		save("c2", "7", "Book Store", "7788", "1700000000");
		save("c3", "8", "Gym", "5555", "1700000050");
		assertEquals(Arrays.asList("Book Store", "Coffee Club"), names(helper.getMyEntityCard("7")));

		save("c1", "7", "Coffee House", "6200123", "1700000100");

		List<MyEntityCardResp> cards = helper.getMyEntityCard("7");
		assertEquals(Arrays.asList("Book Store", "Coffee House"), names(cards));
		// There is still one card for c1, at the same place in the order.
		assertEquals("c1", cards.get(1).getOffinecardid());
	}

	@Test
	public void searchesNameOrNumberAndDeletes() {
		save("c1", "7", "Coffee Club", "6200123", "1700000100");
		save("c2", "7", "Book Store", "7788", "1700000000");

		assertEquals(Arrays.asList("Book Store"), names(helper.searchMyEntityCard("Book")));
		// 0012 occurs inside the number 6200123.
		assertEquals(Arrays.asList("Coffee Club"), names(helper.searchMyEntityCard("0012")));

		// The card is passed as the search returned it, not rebuilt by hand.
		helper.deleteMyEntityCard(helper.searchMyEntityCard("Book").get(0));
		assertEquals(Arrays.asList("Coffee Club"), names(helper.getMyEntityCard("7")));
	}
}
