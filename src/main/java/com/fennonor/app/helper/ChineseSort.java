package com.fennonor.app.helper;

import com.fennonor.app.entity.ContactPerson;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChineseSort implements Comparator<ContactPerson> {

	/**
	 * Sorts the given list in place by pinyin with the Chinese collator and returns that same
	 * list.
	 */
	public static List<ContactPerson> sort(List<ContactPerson> list) {

		ChineseSort comp = new ChineseSort();
		Collections.sort(list, comp);
		return list;

	}

	public int compare(ContactPerson dic1, ContactPerson dic2) {

		String dicName1 = dic1.getPinyin().toString();

		String dicName2 = dic2.getPinyin().toString();

		Collator instance = Collator.getInstance(Locale.CHINESE);
		
		
		
		return instance.compare(dicName1, dicName2);
	}

}
