/*
 * Sorts a list of contacts in place by their pinyin text, using a Chinese-locale Collator; sort
 * returns the same list object it was given, now reordered.
 */
package com.fennonor.app.helper;

import com.fennonor.app.entity.ContactPerson;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChineseSort implements Comparator<ContactPerson> {

	public static List<ContactPerson> sort(List<ContactPerson> list) {

		ChineseSort comp = new ChineseSort();
		Collections.sort(list, comp);
		return list;

	}

	public int compare(ContactPerson person1, ContactPerson person2) {

		String pinyin1 = person1.getPinyin().toString();

		String pinyin2 = person2.getPinyin().toString();

		// A new Collator is fetched on every comparison, and getPinyin() must be non-null for both
		// contacts or toString throws.
		Collator instance = Collator.getInstance(Locale.CHINESE);
		
		
		
		return instance.compare(pinyin1, pinyin2);
	}

}
