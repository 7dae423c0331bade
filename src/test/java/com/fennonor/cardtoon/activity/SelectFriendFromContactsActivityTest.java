/*
 * Checks the contact picker against a fixed address book. Rows are grouped by first letter, the
 * first row of each group shows that letter's header, and tapping a row returns that contact's
 * number. The Contacts provider answers every query with the same four rows in no order, so any
 * sorting seen on screen comes from the screen itself. The test registers the provider, builds the
 * activity, runs the main looper so the rows arrive, and lays the list out so its rows exist as
 * views before reading them.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Contacts grouped by letter under sticky headers: a tapped row returns that row's own number,
 * and only the first row of each letter carries the letter's header.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFriendFromContactsActivityTest {

	/** The address book the screen reads. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the name and number columns are returned, whatever projection, selection or
			// sort the screen asks for.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Added out of order. The expected layout puts Ben at position 2, after Bob, although
			// a full alphabetical sort would put Ben first, so the screen sorts by first letter
			// only.
			c.addRow(new Object[] { "Zoe", "13900000004" });
			c.addRow(new Object[] { "Bob", "13900000002" });
			c.addRow(new Object[] { "Anna", "13900000001" });
			c.addRow(new Object[] { "Ben", "13900000003" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void tappedContactReturnsItsOwnNumberUnderLetterHeaders() {
		// Registered under the contacts authority before the activity is built, so this provider
		// answers the screen's query.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ActivityController<SelectFriendFromContactsActivity> controller =
				Robolectric.buildActivity(SelectFriendFromContactsActivity.class).setup();
		SelectFriendFromContactsActivity activity = controller.get();
		// Runs the queued main-thread work so the contacts reach the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.import_new_member_contacts_lists);
		// A ListView creates child views only when laid out; a height of 2000 pixels leaves room
		// for all four rows, so getChildAt reaches every position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);

		// sorted by letter: Anna | Bob, Ben | Zoe
		assertEquals(4, list.getChildCount());
		String[] headers = new String[4];
		for (int i = 0; i < 4; i++) {
			TextView header = (TextView) list.getChildAt(i).findViewById(R.id.name);
			// A hidden header counts as null, so only the rows that start a group carry a letter.
			headers[i] = header.isShown() ? header.getText().toString() : null;
		}
		assertEquals("A", headers[0]);
		assertEquals("B", headers[1]);
		assertEquals(null, headers[2]);
		assertEquals("Z", headers[3]);

		// Ben's row, the second under B
		View ben = list.getChildAt(2);
		assertEquals("Ben  13900000003",
				((TextView) ben.findViewById(R.id.contacts_phonename)).getText().toString());
		// The click goes through the list's item listener with the row's position and id, as a tap
		// would, and the screen answers with RESULT_OK and that row's number as "tel".
		list.performItemClick(ben, list.getPositionForView(ben), list.getItemIdAtPosition(2));

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13900000003", shadowOf(activity).getResultIntent().getStringExtra("tel"));
	}
}
