/*
 * Drives the give-to screen of a coupon group end to end against a local BackendServer. A test
 * signs in, opens the groups list and then a group's detail, clicks give-to, and builds the screen
 * from a parcelled copy of the intent the detail started. Chosen rows, the mobile box and the
 * ensure button make each attempt, and the test waits for that attempt's toast. The screen's
 * result goes back to the detail, and the detail's result goes back to the groups list, each
 * matched by the intent that started it.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.MOBILE;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.PASSWORD;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.list;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.open;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.row;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.rows;
import static com.fennonor.cardtoon.activity.DiscountCouponActivityTest.text;
import static com.fennonor.cardtoon.activity.DiscountCouponNewActivityTest.detail;
import static com.fennonor.cardtoon.activity.DiscountCouponNewActivityTest.fromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.DiscountCouponNewSnInfoResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Job: several coupons of a group given at once: serial numbers chosen, a mobile typed or picked
 * from the contacts, and the ones left handed back to the group's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponNewGiveToActivityTest {

	/**
	 * Started once before the class and stopped after it, so both tests talk to one server.
	 */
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

	private final Context app = RuntimeEnvironment.getApplication();

	/** The intent as another activity gets it on a device: parcelled, its extras copies. */
	private static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			// Writing the intent to a parcel and reading it back copies the hand-off between
			// activities, so extras such as the serializable list come back rebuilt, not as the
			// test's own objects.
			intent.writeToParcel(p, 0);
			// Rewinds to the start; without this, createFromParcel would read from past the
			// written data.
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			// Recycled in finally so the parcel goes back to the pool even when reading fails.
			p.recycle();
		}
	}

	/**
	 * Keeps the started intent in opened[0]; the caller later passes that same intent to
	 * receiveResult so the detail gets the result under the request it made.
	 */
	private static DiscountCouponNewGiveToActivity giveTo(DiscountCouponNewDetailActivity detail, Intent[] opened) {
		detail.findViewById(R.id.btn_giveto).performClick();
		opened[0] = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiscountCouponNewGiveToActivity.class.getName(), opened[0].getComponent().getClassName());
		// The screen is built from a parcelled copy, as a device would deliver it.
		return Robolectric.buildActivity(DiscountCouponNewGiveToActivity.class, delivered(opened[0])).setup().get();
	}

	private static void choose(ListView sns, int i) {
		// Clicks row i with the view row() binds, its position and its adapter id, as a tap on the
		// list would.
		sns.performItemClick(row(sns, i), i, sns.getItemIdAtPosition(i));
	}

	private static String ensure(DiscountCouponNewGiveToActivity screen) throws Exception {
		// Counts the toasts before the click and waits for one more, so the returned text belongs
		// to this attempt, whether the screen refused locally or the server answered.
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_ensure).performClick();
		Backend.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<String> sns(List<DiscountCouponNewSnInfoResp> list) {
		List<String> out = new ArrayList<String>();
		for (DiscountCouponNewSnInfoResp sn : list)
			out.add(sn.getSn());
		return out;
	}

	@Test
	public void twoOfThreeGivenToAPickedContactAndTheOneLeftComesBack() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		DiscountCouponNewActivity groups = fromMore();
		Intent[] opened = new Intent[1];
		// The intent the groups list started for row 0 is kept so the detail's result can be
		// handed back under it at the end.
		Intent group = open(list(groups), 0);
		DiscountCouponNewDetailActivity detail = detail(group);
		DiscountCouponNewGiveToActivity screen = giveTo(detail, opened);

		// the unused ones only
		ListView sns = (ListView) screen.findViewById(R.id.listview);
		assertEquals(3, rows(sns));
		assertEquals("1112100001", text(row(sns, 0), R.id.tv_coupon_sn));

		// a mobile but nothing chosen; then a malformed mobile
		((EditText) screen.findViewById(R.id.et_content)).setText("13900000012");
		// A valid mobile with no row chosen still gets the choose-first toast, so the selection is
		// checked before the number.
		assertEquals("请选择要转增优惠码", ensure(screen));
		choose(sns, 0);
		choose(sns, 2);
		// Rows 0 and 2 are ticked and row 1 is not; row 1 is the one left after the gift.
		assertTrue(((CheckBox) row(sns, 0).findViewById(R.id.cb_select)).isChecked());
		assertFalse(((CheckBox) row(sns, 1).findViewById(R.id.cb_select)).isChecked());
		((EditText) screen.findViewById(R.id.et_content)).setText("139000");
		// With rows chosen, six digits fail the mobile format check.
		assertEquals(app.getString(R.string.txt_check_mobile), ensure(screen));
		// the member's own mobile: the server refuses
		((EditText) screen.findViewById(R.id.et_content)).setText(MOBILE);
		assertEquals("不能转赠给自己", ensure(screen));
		// A refused gift keeps all three rows.
		assertEquals(3, rows(sns));

		// a friend picked from the contacts, not yet registered: invited by SMS
		screen.findViewById(R.id.btn_contact).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectFriendFromContactsActivity.class.getName(), pick.getComponent().getClassName());
		// The contact picker's result carries the number under "tel", and it lands in the mobile
		// box.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tel", "13900000012"));
		assertEquals("13900000012", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
		assertEquals(app.getString(R.string.discount_coupon_details_activity_give_to_success), ensure(screen));
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals("smsto:13900000012", sms.getDataString());
		// The SMS invitation goes to the picked number, and its body counts the two coupons given.
		assertTrue(sms.getStringExtra("sms_body").contains("2张"));
		// Given rows leave the list; only row 1's serial remains.
		assertEquals(1, rows(sns));
		assertEquals("1112200002", text(row(sns, 0), R.id.tv_coupon_sn));

		// back: the one left returns to the detail, which shows it with the used one
		screen.onBackPressed();
		// Back ends the screen with RESULT_OK, with the remaining serials under "datas", read here
		// from a parcelled copy.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent left = delivered(shadowOf(screen).getResultIntent());
		@SuppressWarnings("unchecked")
		List<DiscountCouponNewSnInfoResp> back = (List<DiscountCouponNewSnInfoResp>) left.getSerializableExtra("datas");
		assertEquals(sns(back).toString(), "[1112200002]");
		// Handed to the detail under opened[0]. The detail's available count becomes 1, and its
		// list shows 1112400004 first, then the serial that was left.
		shadowOf(detail).receiveResult(opened[0], Activity.RESULT_OK, left);
		assertEquals("可用(1)", ((TextView) detail.findViewById(R.id.tv_available)).getText().toString());
		ListView detailSns = (ListView) detail.findViewById(R.id.listview);
		assertEquals(2, rows(detailSns));
		assertEquals("1112400004", text(row(detailSns, 0), R.id.tv_coupon_sn));
		assertEquals("1112200002", text(row(detailSns, 1), R.id.tv_coupon_sn));

		// the groups list reloads on the detail's RESULT_OK
		detail.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		ListView list = list(groups);
		// The groups list gets the detail's result under the intent that opened it and reloads
		// from the server, hence the wait on row 0's count.
		shadowOf(groups).receiveResult(group, Activity.RESULT_OK, null);
		Backend.await(() -> "可用(1)".equals(text(row(list, 0), R.id.tv_available)));
	}

	@Test
	public void givingAllOfAGroupClosesBothScreens() throws Exception {
		Backend.signIn(app, MOBILE, PASSWORD);
		DiscountCouponNewActivity groups = fromMore();
		ListView list = list(groups);
		Intent[] opened = new Intent[1];
		// The last group of the list, checked by its title, is the one given away whole.
		DiscountCouponNewDetailActivity detail = detail(open(list, rows(list) - 1));
		assertEquals("头皮护理体验券", ((TextView) detail.findViewById(R.id.tv_coupon_title)).getText().toString());
		DiscountCouponNewGiveToActivity screen = giveTo(detail, opened);
		ListView sns = (ListView) screen.findViewById(R.id.listview);
		// With row 0 chosen the whole group is given, so on success the screen finishes itself.
		choose(sns, 0);
		((EditText) screen.findViewById(R.id.et_content)).setText(Backend.DEMO_MOBILE);
		assertEquals(app.getString(R.string.discount_coupon_details_activity_give_to_success), ensure(screen));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The detail, on receiving that result, finishes too with RESULT_OK, so both screens
		// close.
		shadowOf(detail).receiveResult(opened[0], Activity.RESULT_OK, delivered(shadowOf(screen).getResultIntent()));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}
}
