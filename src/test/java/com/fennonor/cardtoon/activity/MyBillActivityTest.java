/*
 * Drives the bill screen of an offline card, and its search screen, with no server. open() builds
 * MyBillActivity for cid 1001 and a given offline card, and add() fills the two boxes and clicks
 * add. Bills are counted as adapter children across all groups. Bills are kept on the phone, so a
 * bill added through a second screen for card 3002 is found later by the search started from the
 * first screen. Dialog buttons are pressed directly, and the main looper is idled so queued work
 * runs before counting.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bills of an offline card, kept on the phone: add with its checks, edit mode and delete, and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class MyBillActivityTest {

	/** The bill screen as the offline card's barcode page opens it. */
	private MyBillActivity open(String offlinecardid) {
		Context ctx = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(MyBillActivity.class, new Intent(ctx, MyBillActivity.class)
				.putExtra("cid", "1001").putExtra("offlinecardid", offlinecardid)).setup().get();
	}

	private void add(MyBillActivity a, String content, String amount) {
		((EditText) a.findViewById(R.id.et_content)).setText(content);
		((EditText) a.findViewById(R.id.et_amount)).setText(amount);
		a.findViewById(R.id.btn_add).performClick();
	}

	/**
	 * Bills are children of the expandable list's groups, and summing over every group counts them
	 * however they are grouped.
	 */
	private int bills(ExpandableListView l) {
		int n = 0;
		for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++)
			n += l.getExpandableListAdapter().getChildrenCount(g);
		return n;
	}

	private View bill(ExpandableListView l, int child) {
		// Reads children of group 0 only, so it relies on all of this test's bills being in the
		// first group.
		return l.getExpandableListAdapter().getChildView(0, child, false, null, l);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void addsChecksDeletesAndSearches() {
		MyBillActivity a = open("3001");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.my_bill_list);

		// Content, then amount, must be filled in; the amount must be a number.
		add(a, " ", "12");
		assertEquals(a.getString(R.string.my_bill_activity_content_remind), ShadowToast.getTextOfLatestToast());
		add(a, "午餐", "");
		assertEquals(a.getString(R.string.my_bill_activity_amount_remind), ShadowToast.getTextOfLatestToast());
		add(a, "午餐", ".");
		assertEquals(a.getString(R.string.my_bill_activity_amount_remind), ShadowToast.getTextOfLatestToast());
		assertEquals(0, bills(list));

		// 35.5 passes, so decimal amounts are accepted.
		add(a, "午餐", "35.5");
		assertEquals(a.getString(R.string.my_bill_activity_add_success), ShadowToast.getTextOfLatestToast());
		add(a, "咖啡", "18");
		add(a, "打车", "20");
		assertEquals(3, bills(list));
		// A successful add empties the content box.
		assertEquals("", ((EditText) a.findViewById(R.id.et_content)).getText().toString());

		// Edit mode shows the delete buttons; a confirmed delete drops the bill.
		Button edit = (Button) a.findViewById(R.id.btn_edit);
		edit.performClick();
		assertEquals(a.getString(R.string.btn_complate), edit.getText().toString());
		View row = null;
		// The 打车 row is found by its text rather than by its position in the list.
		for (int i = 0; i < 3; i++)
			if ("打车".equals(text(bill(list, i), R.id.content)))
				row = bill(list, i);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_del).getVisibility());
		row.findViewById(R.id.btn_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the delete's queued work before the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, bills(list));

		// A bill of another offline card of the member.
		add(open("3002"), "咖啡豆", "60");

		// Search: keyword on this card, then all cards, then by date; the total follows the rows.
		a.findViewById(R.id.et_search).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyBillSearchActivity.class.getName(), next.getComponent().getClassName());
		MyBillSearchActivity s = Robolectric.buildActivity(MyBillSearchActivity.class, next).setup().get();
		ExpandableListView found = (ExpandableListView) s.findViewById(R.id.my_bill_list);
		TextView sum = (TextView) s.findViewById(R.id.tv_sum);
		assertEquals(2, bills(found));
		// The search starts on this card only: 35.5 + 18 = 53.5 once the 20 was deleted.
		assertEquals(s.getString(R.string.my_bill_activity_form_sum) + "53.5", sum.getText().toString());

		((EditText) s.findViewById(R.id.et_search)).setText("咖啡");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(1, bills(found));
		// The keyword leaves one bill, 18.
		assertEquals(s.getString(R.string.my_bill_activity_form_sum) + "18.0", sum.getText().toString());

		s.findViewById(R.id.tv_title).performClick();
		s.findViewById(R.id.radio_all).performClick();
		assertEquals(2, bills(found));
		// All cards with the keyword: the 咖啡 and 咖啡豆 bills, 18 + 60 = 78.0.
		assertEquals(s.getString(R.string.my_bill_activity_form_sum) + "78.0", sum.getText().toString());

		// From today: both; from tomorrow: none.
		s.findViewById(R.id.tv_start_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(2, bills(found));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		s.findViewById(R.id.tv_start_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the start date one day ahead excludes every bill, and the total reads 0.0.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(0, bills(found));
		assertEquals(s.getString(R.string.my_bill_activity_form_sum) + "0.0", sum.getText().toString());
		// Clearing the keyword keeps all cards and the dates: still none from tomorrow.
		EditText key = (EditText) s.findViewById(R.id.et_search);
		// Focus goes on the box before it is changed, as when typing. Emptying it keeps all cards
		// and tomorrow's start, so nothing shows.
		shadowOf(s).setCurrentFocus(key);
		key.setText("");
		assertEquals(0, bills(found));

		// A bill deleted during a keyword search: clearing the keyword brings back every other bill.
		s = Robolectric.buildActivity(MyBillSearchActivity.class, next).setup().get();
		found = (ExpandableListView) s.findViewById(R.id.my_bill_list);
		s.findViewById(R.id.tv_title).performClick();
		s.findViewById(R.id.radio_all).performClick();
		key = (EditText) s.findViewById(R.id.et_search);
		shadowOf(s).setCurrentFocus(key);
		// 咖啡 across all cards finds two bills.
		key.setText("咖啡");
		s.findViewById(R.id.btn_search).performClick();
		s.findViewById(R.id.btn_edit).performClick();
		for (int i = 0; i < bills(found); i++)
			if ("咖啡豆".equals(text(bill(found, i), R.id.content)))
				row = bill(found, i);
		row.findViewById(R.id.btn_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete drops 咖啡豆 from the keyword's results.
		assertEquals(1, bills(found));
		key.setText("");
		// Emptying the keyword brings back the other bills of all cards, 午餐 and 咖啡: 35.5 + 18 =
		// 53.5, without the deleted one.
		assertEquals(2, bills(found));
		assertEquals(s.getString(R.string.my_bill_activity_form_sum) + "53.5", ((TextView) s.findViewById(R.id.tv_sum)).getText().toString());
	}
}
