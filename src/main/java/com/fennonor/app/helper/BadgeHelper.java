/*
 * One lazily created shared instance holds a map from card id to counters, and screens read,
 * replace or drop entries by id.
 */
package com.fennonor.app.helper;

import com.fennonor.app.entity.CheckMsgResp;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread counters of every card, keyed by card id, as the last checkmsg left them and the
 * screens have since cleared them.
 */
public class BadgeHelper {

	private static BadgeHelper instance;
	private final Map<String, CheckMsgResp> badgeMap = new HashMap<String, CheckMsgResp>();

	private BadgeHelper() {
	}

	/**
	 * synchronized so that two first calls at once cannot create two instances with two maps.
	 */
	public static synchronized BadgeHelper getBadgeHelper() {
		if (instance == null) {
			instance = new BadgeHelper();
		}
		return instance;
	}

	/**
	 * The card's counters, or null when it has none.
	 */
	public CheckMsgResp getBadge(String cardid) {
		return badgeMap.get(cardid);
	}

	public void updateBadge(String cardid, CheckMsgResp badge) {
		// Replaces any earlier counters for the id; a null badge is stored and then reads the same
		// as none.
		badgeMap.put(cardid, badge);
	}

	public void clearBadge(String cardid) {
		badgeMap.remove(cardid);
	}

	/**
	 * The live map: changes to its counters are the badges' changes.
	 */
	public Map<String, CheckMsgResp> getBadgeMap() {
		return badgeMap;
	}
}
