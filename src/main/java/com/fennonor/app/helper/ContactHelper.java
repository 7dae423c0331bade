/*
 * Reads the name and number of every phone row through the contacts provider and returns them as
 * ContactPerson objects, each number reduced to bare digits without the country prefix.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fennonor.app.entity.ContactPerson;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

	/**
	 * Every phone number of the address book with its contact's name; a number is given without
	 * spaces, dashes or a leading +86. Null when the address book has no number.
	 */
	public static List<ContactPerson> GetPhoneContact(Context context) {
		// The projection fixes the column order the loop relies on: index 0 is the display name
		// and index 1 is the number.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		List<ContactPerson> contacts = new ArrayList<ContactPerson>();
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				// Rows without a number are skipped, while a missing name becomes "" instead.
				if (number == null) {
					continue;
				}
				number = number.replace(" ", "").replace("-", "");
				// Stripping comes first, so a "+86 1…" number written with spaces or dashes ends
				// as the bare eleven digits that StringUtils.checkPhoneNumberValid accepts.
				if (number.startsWith("+86")) {
					number = number.substring(3);
				}
				String name = cursor.getString(0);
				ContactPerson person = new ContactPerson();
				person.setMembername(name == null ? "" : name);
				person.setMobile(number);
				contacts.add(person);
			}
		} finally {
			cursor.close();
		}
		return contacts.isEmpty() ? null : contacts;
	}
}
