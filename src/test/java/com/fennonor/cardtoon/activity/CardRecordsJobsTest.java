/*
 * Follows a held card into each of its secondary screens. Before every test it signs in as the
 * member named in the class comment and opens card 113, then checks lists, paging, detail screens,
 * results handed back to callers, and badge counts. Nothing is launched by the framework: a click
 * queues an intent, start() builds the next activity from it, and receiveResult hands a screen's
 * result back to its caller, which is how rows and badges get updated. Paging is driven by
 * synthetic touch drags on the pull-to-refresh widgets. receivers() reads LocalBroadcastManager's
 * private map so tests can show that leaving a screen removes what it registered.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.ConsumeListResp;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.entity.MsgExtinfo;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * A held card's records, promotions, bookings and shop feedback, each opened from the card's
 * screen as its buttons do, against the backend replacement: member 13800000013 holds card 113
 * of shop 13, whose seed has 22 payments, 2 points records, 21 promotions, 21 bookings and an
 * answered feedback. The badges are followed on the seeded member's card 101 of shop 1, which the
 * card list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRecordsJobsTest {

	/**
	 * Static and shared by all tests, so it is started once before the first test and stopped
	 * after the last.
	 */
	private static BackendServer server;
	private Context app;
	/**
	 * Rebuilt before every test, so each test starts from a freshly loaded card 113.
	 */
	private CardNewDetailsActivity card;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Signs the member in and opens the card as the card list does, its pages laid out. */
	@Before
	public void openCard() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Backend.signIn(app, "13800000013", "demo1313");
		Intent intent = new Intent(app, CardNewDetailsActivity.class).putExtra("cardid", "113");
		card = Robolectric.buildActivity(CardNewDetailsActivity.class, intent).setup().get();
		// A non-null CardResp marks the card as loaded. The short idle then lets the pager lay out
		// its pages, so the buttons on them exist before a test clicks them.
		Backend.await(() -> card.getCardResp() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Clicks view id on from and opens the screen it starts, which must be cls. */
	private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		// Fails if the click started some other screen; the intent is consumed either way.
		return started(from, cls);
	}

	private <T extends Activity> T started(Activity from, Class<T> cls) {
		return start(from, cls).get();
	}

	/** The screen from started last, which must be cls, set up; its controller can destroy it. */
	private <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
		// Peeking first lets the class be checked without removing the intent. The
		// getNextStartedActivity below then consumes that same intent, so later reads stay in
		// step.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, so its own loading has
		// begun on return.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** How many receivers the app's LocalBroadcastManager holds (support-v4 r7 keeps them in mReceivers). */
	static int receivers(Context ctx) throws Exception {
		// getDeclaredField throws if the field is absent, which fails the calling test rather than
		// returning a wrong count.
		Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		f.setAccessible(true);
		// Each key in the map is one registered receiver, so the size is the number of receivers
		// currently registered.
		return ((Map<?, ?>) f.get(LocalBroadcastManager.getInstance(ctx))).size();
	}

	private static ListView list(Activity screen, int id) {
		// The pull-to-refresh widget holds a ListView with the android.R.id.list id; callers pass
		// the widget's own id.
		return (ListView) screen.findViewById(id).findViewById(android.R.id.list);
	}

	/** Rows of the adapter behind the pull-to-refresh list (its header row not counted). */
	private static int rows(ListView list) {
		// For example, 21 items with one header row give 20 data rows.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Taps row index as a user would (the list's header row comes first). */
	private static void tapRow(ListView list, int index) {
		// Positions include header rows, so with one header, index 0 becomes position 1; the view
		// argument is null because only the position is used.
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
	}

	/** Drags the pull-to-refresh list up at its bottom, which asks for the next page. */
	private static void pullUp(View ptr) {
		ListView list = (ListView) ptr.findViewById(android.R.id.list);
		// Scrolling to the last item puts the list at its end, so the upward drag is read as a
		// pull from the bottom; the idle lets the scroll settle first.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag moves the pointer from y 400 to 100 in three steps, 10 ms apart, all in one
		// gesture that starts at the same downTime.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** Drags the pull-to-refresh list down at its top, which asks for the first page again. */
	private static void pullDown(View ptr) {
		// This is the reverse of pullUp: a drag from y 100 to 400 while the list is at its top
		// asks for the first page again.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void transactionsPageDeleteAndOpen() throws Exception {
		ConsumeRecordActivity records = open(card, R.id.consume_layout, ConsumeRecordActivity.class);
		ListView list = list(records, R.id.pullToRefershListView1);
		// The seed has 22 payments: the first page shows 20 of them, and pulling up loads the
		// remaining 2.
		Backend.await(() -> rows(list) == 20);
		assertEquals(str(R.string.consume_record_title), text(records, R.id.tv_page_title));
		pullUp(records.findViewById(R.id.pullToRefershListView1));
		Backend.await(() -> rows(list) == 22);

		// edit mode shows each row's delete button; deleting the second row reloads the first page
		records.findViewById(R.id.btn_edit).performClick();
		assertEquals(str(R.string.btn_complate), text(records, R.id.btn_edit));
		// The position includes the header, so header + 1 is the second data row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("面包 x21", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_del).getVisibility());
		row.findViewById(R.id.btn_del).performClick();
		// Deleting reloads only the first page, so the count drops from 22 back to 20 rather than
		// to 21. The wait also needs the toast, so the deletion has been answered first.
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null && rows(list) == 20);
		// The deleted row's place is now taken by the next record in the list.
		assertEquals("面包 x20", ((ConsumeListResp) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getContent());

		// a record of type 1 opens its detail with the shop's name, and the receipt page
		tapRow(list, 0);
		// Row 0 is a record of type 1, so it opens ConsumeRecordDetailActivity rather than the
		// message detail.
		ConsumeRecordDetailActivity detail = started(records, ConsumeRecordDetailActivity.class);
		assertEquals("T13000022", text(detail, R.id.transaction_id));
		assertEquals("麦穗烘焙会员卡", text(detail, R.id.biz_name));
		assertEquals("32.00", text(detail, R.id.member_details_expense));
		assertEquals(str(R.string.consume_record_details_activity_transaction_has_been_completed), text(detail, R.id.transaction_status));
		// The intent of the opened browser screen carries the receipt address and title as extras.
		Intent receipt = open(detail, R.id.btn_receipt, SettingPolicyActivity.class).getIntent();
		assertEquals("http://receipt.example/r/1322", receipt.getStringExtra("addr"));
		assertEquals(str(R.string.receipt), receipt.getStringExtra("title"));

		// any other type opens the message-centre detail by tid, whose delete comes back to the list
		tapRow(list, 1);
		// The request intent is kept before it is consumed, so the result can later be delivered
		// against the same request.
		Intent byTid = shadowOf(records).peekNextStartedActivityForResult().intent;
		MessageCenterDetailsActivity message = started(records, MessageCenterDetailsActivity.class);
		Backend.await(() -> "T13000020".equals(text(message, R.id.cancel_transaction_id)));
		assertEquals("30.00", text(message, R.id.member_details_expense));
		assertEquals(str(R.string.transaction_success), text(message, R.id.cancel_transaction_status));
		message.findViewById(R.id.btn_transaction_del).performClick();
		// The neutral button confirms the deletion in this dialog.
		latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Backend.await(message::isFinishing);
		// RESULT_FIRST_USER is the code that tells the list a record was deleted.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(message).getResultCode());
		// Delivering the result is what makes the list reload; without it the deleted row would
		// stay.
		shadowOf(records).receiveResult(byTid, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		// After this second deletion the first page again holds 20 rows, and the following record
		// has moved into the second place.
		Backend.await(() -> rows(list) == 20 && "面包 x19".equals(((ConsumeListResp) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getContent()));

		// a tid the server doesn't know: its reason is shown
		MessageCenterDetailsActivity unknown = Robolectric.buildActivity(MessageCenterDetailsActivity.class,
				new Intent(app, MessageCenterDetailsActivity.class).putExtra("tid", "1399")).setup().get();
		// The toast carries the server's reason for the unknown tid 1399, and the fields stay
		// empty.
		Backend.await(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.cancel_transaction_id));

		// a payment that earns points: its detail shows the points credited and their ratio
		pay("T13009999");
		MessageCenterDetailsActivity earned = Robolectric.buildActivity(MessageCenterDetailsActivity.class,
				new Intent(app, MessageCenterDetailsActivity.class).putExtra("tid", "1330")).setup().get();
		Backend.await(() -> "T13009999".equals(text(earned, R.id.cancel_transaction_id)));
		assertEquals("100%", text(earned, R.id.point_ratio));
		assertEquals("20.00", text(earned, R.id.form_point));
		// its receipt address already has the https scheme: it opens as given
		receipt = open(earned, R.id.btn_receipt, SettingPolicyActivity.class).getIntent();
		assertEquals("https://receipt.example/r/1330", receipt.getStringExtra("addr"));
	}

	/** Confirms the pending payment tnum as the scan screens do; the server must accept it. */
	private void pay(String tnum) throws Exception {
		// A one-element array lets the anonymous listener write a value the test can read; it
		// stays null until either callback runs.
		final String[] paid = new String[1];
		new TransactionService(app).confrimTransaction(tnum, true, new PostRecordResponseListener() {
			@Override
			public void onFinish(String s) {
				paid[0] = "ok";
			}

			@Override
			public void onFailed(String s) {
				// On failure the server's message is stored, so the assertion below shows it as
				// the actual value.
				paid[0] = s;
			}
		});
		Backend.await(() -> paid[0] != null);
		assertEquals("ok", paid[0]);
	}

	@Test
	public void pointsRecordsOpenTheirDetail() throws Exception {
		PointConsumeRecordActivity records = open(card, R.id.point_consume_layout, PointConsumeRecordActivity.class);
		ListView list = list(records, R.id.pullToRefershListView1);
		// The seed's 2 points records fit on one page, so there is no paging here.
		Backend.await(() -> rows(list) == 2);
		assertEquals(str(R.string.consume_point_record_title), text(records, R.id.tv_page_title));

		// Row 0 is the points spent, shown as cancelled; row 1 further down is the points gained,
		// shown as completed.
		tapRow(list, 0);
		PointConsumeRecordDetailActivity used = started(records, PointConsumeRecordDetailActivity.class);
		assertEquals("1332", text(used, R.id.transaction_id));
		assertEquals("20", text(used, R.id.member_details_expense));
		assertEquals("麦穗烘焙会员卡", text(used, R.id.biz_name));
		assertEquals(str(R.string.consume_point_txt), text(used, R.id.is_expense_txt));
		assertEquals(str(R.string.consume_record_details_activity_transaction_has_been_cancel), text(used, R.id.transaction_status));

		tapRow(list, 1);
		PointConsumeRecordDetailActivity gained = started(records, PointConsumeRecordDetailActivity.class);
		assertEquals("60", text(gained, R.id.member_details_expense));
		assertEquals(str(R.string.gain_point_txt), text(gained, R.id.is_expense_txt));
		assertEquals(str(R.string.consume_record_details_activity_transaction_has_been_completed), text(gained, R.id.transaction_status));
	}

	@Test
	public void promotionsPageAndAnswerMessageVoteAndEvent() throws Exception {
		card.findViewById(R.id.relativeLayout_ad).performClick();
		SalesPromotionActivity promos = started(card, SalesPromotionActivity.class);
		ListView list = list(promos, R.id.pullToRefershListView1);
		// 21 promotions: 20 on the first page, then 1 more after pulling up.
		Backend.await(() -> rows(list) == 20);
		assertEquals("麦穗烘焙会员卡", text(promos, R.id.tv_page_title));
		pullUp(promos.findViewById(R.id.pullToRefershListView1));
		Backend.await(() -> rows(list) == 21);

		// a message
		tapRow(list, 2);
		MsgDetailActivity msg = started(promos, MsgDetailActivity.class);
		assertEquals("第19款新品面包上架。", text(msg, R.id.tv_content));

		// a vote: nothing chosen is refused; a choice is sent and the result bars come back
		tapRow(list, 1);
		// The request is kept before it is consumed so the vote's result can be handed back to the
		// promotions list.
		Intent voteIntent = shadowOf(promos).peekNextStartedActivityForResult().intent;
		VoteActivity vote = started(promos, VoteActivity.class);
		assertEquals("芝士", text(vote, R.id.txt_voteOne));
		// With no option chosen, confirming only shows a toast and sends nothing.
		vote.findViewById(R.id.vote_confirm).performClick();
		assertEquals(str(R.string.ad_msg_btn_choose_vote), ShadowToast.getTextOfLatestToast());
		vote.findViewById(R.id.radio1).performClick();
		vote.findViewById(R.id.vote_confirm).performClick();
		Backend.await(() -> str(R.string.vote_activity_already_vote).equals(text(vote, R.id.vote_confirm)));
		// The percentages are shares of 11 voters: 7/11 = 63.64%, 3/11 = 27.27% and 1/11 = 9.09%.
		assertEquals("63.64%", text(vote, R.id.txt_bar1));
		assertEquals("27.27%", text(vote, R.id.txt_bar2));
		assertEquals("9.09%", text(vote, R.id.txt_bar3));
		// Result code 1 is what the vote screen returns once a vote has been cast.
		assertEquals(1, shadowOf(vote).getResultCode());
		shadowOf(promos).receiveResult(voteIntent, 1, shadowOf(vote).getResultIntent());
		// getItemAtPosition counts the header, so position 2 is the row tapped as index 1, the
		// vote; the result has updated its join flag and counts.
		MsgExtinfo voted = ((SalesPromotionListResp) list.getItemAtPosition(2)).getMsg_extinfo();
		assertEquals("1", voted.getIs_join());
		assertEquals("11", voted.getInfo().getVoted_users());
		assertEquals("7", voted.getItem().get(0).getVotes());

		// an event: declined after the question, then joined; the list keeps the answer
		tapRow(list, 0);
		Intent eventIntent = shadowOf(promos).peekNextStartedActivityForResult().intent;
		EventActivity event = started(promos, EventActivity.class);
		assertEquals(str(R.string.discount_coupon_details_activity_non_participate_in), text(event, R.id.isjoin));
		assertEquals(View.VISIBLE, event.findViewById(R.id.layout).getVisibility());
		event.findViewById(R.id.event_notjoin).performClick();
		// The positive button confirms the decline; the screen then shows not-joined, and a later
		// confirm can still change it to joined.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.await(() -> str(R.string.discount_coupon_details_activity_complate_submit_non_joinin).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(str(R.string.discount_coupon_details_activity_not_participate_in), text(event, R.id.isjoin));
		event.findViewById(R.id.event_confirm).performClick();
		Backend.await(() -> str(R.string.discount_coupon_details_activity_complate_submit_joinin).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(str(R.string.discount_coupon_details_activity_alredy_participate_in), text(event, R.id.isjoin));
		assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
		// The event was tapped as index 0, so with the header it sits at position 1, where the
		// join flag is checked.
		shadowOf(promos).receiveResult(eventIntent, Activity.RESULT_OK, shadowOf(event).getResultIntent());
		assertEquals("1", ((SalesPromotionListResp) list.getItemAtPosition(1)).getMsg_extinfo().getIs_join());
	}

	@Test
	public void messagesOpenedByIdAMissingOneAVoteAndAnEvent() throws Exception {
		// a message the server doesn't know: its reason, and the image tapped does nothing
		MsgDetailActivity missing = Robolectric.buildActivity(MsgDetailActivity.class,
				new Intent(app, MsgDetailActivity.class).putExtra("tid", "1399")).setup().get();
		// tid 1399 is unknown to the server; the toast carries its reason.
		Backend.await(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.iv_image).performClick();
		// With no message loaded, tapping the image starts no screen.
		assertNull(shadowOf(missing).getNextStartedActivity());

		// shop 1's vote and event, answered by the seeded member: leaving returns the answer
		Backend.signIn(app);
		VoteActivity vote = Robolectric.buildActivity(VoteActivity.class,
				new Intent(app, VoteActivity.class).putExtra("tid", "702")).setup().get();
		Backend.await(() -> "拿铁".equals(text(vote, R.id.txt_voteOne)));
		vote.findViewById(R.id.radio2).performClick();
		vote.findViewById(R.id.vote_confirm).performClick();
		Backend.await(() -> str(R.string.vote_activity_already_vote).equals(text(vote, R.id.vote_confirm)));
		// Back rather than any explicit result call: leaving the screen is enough to return the
		// vote, with voted_users 26.
		vote.findViewById(R.id.btn_back).performClick();
		assertTrue(vote.isFinishing());
		assertEquals(1, shadowOf(vote).getResultCode());
		assertEquals("26", shadowOf(vote).getResultIntent().getStringExtra("voted_users"));

		EventActivity event = Robolectric.buildActivity(EventActivity.class,
				new Intent(app, EventActivity.class).putExtra("tid", "703")).setup().get();
		Backend.await(() -> str(R.string.discount_coupon_details_activity_non_participate_in).equals(text(event, R.id.isjoin)));
		event.findViewById(R.id.event_confirm).performClick();
		Backend.await(() -> str(R.string.discount_coupon_details_activity_alredy_participate_in).equals(text(event, R.id.isjoin)));
		event.findViewById(R.id.btn_back).performClick();
		assertTrue(event.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
		// is_join comes back as the string "1".
		assertEquals("1", shadowOf(event).getResultIntent().getStringExtra("is_join"));
	}

	@Test
	public void listsOpenedWithoutACardRefreshAndLeave() throws Exception {
		// Each list is opened with no extras, so there is no card behind it; a refresh must still
		// finish, and back must still close the screen.
		for (Class<? extends BaseActivity> cls : Arrays.asList(ConsumeRecordActivity.class, PointConsumeRecordActivity.class,
				SalesPromotionActivity.class)) {
			BaseActivity screen = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
			ViewGroup ptr = (ViewGroup) screen.findViewById(R.id.pullToRefershListView1);
			pullDown(ptr);
			// The widget's first child is taken as its refresh header; it shows while the refresh
			// runs and is gone once the request completes.
			View spinner = ptr.getChildAt(0);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			Backend.await(() -> spinner.getVisibility() == View.GONE);
			screen.findViewById(R.id.btn_back).performClick();
			assertTrue(cls.getSimpleName(), screen.isFinishing());
		}
	}

	/** Opens the date-time slider of the booking screen, picks this day years from now and confirms. */
	private static void pickTime(BookConsumeActivity book, int years) {
		book.findViewById(R.id.btn_select).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) slider.findViewById(R.id.dateslider_date);
		// Only the year is shifted; month and day stay as the picker has them. So -1 gives a date
		// in the past and +1 one in the future.
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + years, date.getMonth(), date.getDayOfMonth());
		slider.findViewById(R.id.btn_dateslider_ok).performClick();
	}

	@Test
	public void bookingsSubmitCallAndPastOnes() throws Exception {
		BookConsumeActivity book = open(card, R.id.btn_consume_order, BookConsumeActivity.class);
		EditText content = (EditText) book.findViewById(R.id.et_content);

		// the checks: no time, a time gone by, no content
		book.findViewById(R.id.btn_increased).performClick();
		assertEquals(str(R.string.book_consume_date_not_null), ShadowToast.getTextOfLatestToast());
		pickTime(book, -1);
		book.findViewById(R.id.btn_increased).performClick();
		assertEquals(str(R.string.add_new_card_effective_date), ShadowToast.getTextOfLatestToast());
		pickTime(book, 1);
		// The chosen time is shown to the minute, with seconds fixed at 00.
		assertTrue(text(book, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00"));
		book.findViewById(R.id.btn_increased).performClick();
		assertEquals(str(R.string.book_consume_content_not_null), ShadowToast.getTextOfLatestToast());

		content.setText("两人位，靠窗");
		book.findViewById(R.id.btn_increased).performClick();
		Backend.await(() -> str(R.string.book_consume_success).equals(ShadowToast.getTextOfLatestToast()));
		// A successful booking clears both the time and the content.
		assertEquals("", text(book, R.id.tv_time));
		assertEquals("", content.getText().toString());

		// calling the shop asks first, then dials its number
		book.findViewById(R.id.btn_Call).performClick();
		latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-5551301", call.getDataString());

		// past bookings, newest first, 20 a page; one opens its details
		BookFormerlyActivity past = open(book, R.id.btn_formerly, BookFormerlyActivity.class);
		ListView list = list(past, R.id.book_list);
		// 21 seeded bookings plus the one just made give 22: 20 on the first page, then 2 more.
		Backend.await(() -> rows(list) == 20);
		pullUp(past.findViewById(R.id.book_list));
		Backend.await(() -> rows(list) == 22);
		// Newest first, so the booking just made is the first data row.
		assertEquals("两人位，靠窗", ((BookListResp) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		tapRow(list, 1);
		BookingDetailsActivity details = started(past, BookingDetailsActivity.class);
		assertEquals("预订吐司 21 条", text(details, R.id.txt_content));
		assertEquals(str(R.string.book_info_has_been_identified), text(details, R.id.lbl_status));
		assertEquals("13800000013", text(details, R.id.lbl_mobile));
	}

	@Test
	public void shopFeedbackSendAndTheShopsReply() throws Exception {
		FeedbackActivity feedback = open(card, R.id.btn_feedback, FeedbackActivity.class);
		ListView list = list(feedback, R.id.feedback_list);
		// Shop 13 has one seeded feedback, the one the shop has answered.
		Backend.await(() -> rows(list) == 1);

		feedback.findViewById(R.id.btn_add).performClick();
		// Empty content is refused with a toast, and nothing is sent.
		assertEquals(str(R.string.setting_feedback_insert_content), ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.txt_content)).setText("希望周末早点开门");
		feedback.findViewById(R.id.btn_add).performClick();
		// After success the list reloads to 2 rows, with the new feedback first.
		Backend.await(() -> str(R.string.setting_feedback_success).equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 2);
		assertEquals("", text(feedback, R.id.txt_content));
		assertEquals("希望周末早点开门", ((FeedbackResp) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());

		// Row 1 is the seeded feedback, whose shop reply section is visible.
		tapRow(list, 1);
		FeedBackDetailsActivity details = started(feedback, FeedBackDetailsActivity.class);
		assertEquals("可颂有点硬。", text(details, R.id.txt_content));
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_shopcontent).getVisibility());
		assertEquals("谢谢反馈，已调整烘烤时间。", text(details, R.id.txt_shopcontent));
	}

	/** The count a BadgeView shows next to target, or null while it is hidden. */
	private static String badge(View target) {
		// The badge is taken to be the second child of the target's parent, the container the
		// badge is placed in next to the target.
		TextView badge = (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/**
	 * Opens a screen of the card by id, leaves it by its back button and hands its result back; once
	 * destroyed, it leaves no receiver behind.
	 */
	private Activity visitAndLeave(Activity from, int id, Class<? extends Activity> cls, int back) throws Exception {
		from.findViewById(id).performClick();
		// The request is kept so the screen's result can be delivered back against it after the
		// screen finishes.
		Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
		// The count is taken before the screen exists, so the comparison at the end shows that it
		// unregisters all it registered.
		int receivers = receivers(app);
		ActivityController<? extends Activity> c = start(from, cls);
		Activity screen = c.get();
		// Waiting for loading to end keeps the back press from landing in the middle of the
		// screen's first request.
		Backend.await(() -> !((BaseActivity) screen).isShowingLoading());
		screen.findViewById(back).performClick();
		Backend.await(screen::isFinishing);
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Only destroy runs the screen's final teardown; the receiver count is compared after it.
		c.pause().stop().destroy();
		assertEquals(cls.getSimpleName(), receivers, receivers(app));
		return screen;
	}

	private void checkMsg() throws Exception {
		// Either outcome ends the wait, and the outcome is not checked; only the badge state it
		// leaves behind is used.
		final String[] done = new String[1];
		new CheckMsgService(app).checkMsg(new PostRecordResponseListener() {
			@Override
			public void onFinish(String s) {
				done[0] = s;
			}

			@Override
			public void onFailed(String s) {
				done[0] = s;
			}
		});
		Backend.await(() -> done[0] != null);
	}

	@Test
	public void newRecordsRaiseBadgesAndLeavingEachScreenClearsItsOwn() throws Exception {
		// the seeded member; its shop 1 confirms a stored-value payment, which earns points too
		Backend.signIn(app);
		// A confirmed stored-value payment on shop 1 adds a new payment and a new points record to
		// what the check will count.
		pay("T20240001");

		// the card list after the main screen's check: promotions 3, booking, feedback, coupon, order, payment, points
		checkMsg();
		LaughCardActivitiy cards = Robolectric.buildActivity(LaughCardActivitiy.class).setup().get();
		ListView list = list(cards, R.id.laugh_card_list);
		Backend.await(() -> rows(list) == 2);
		// The row order is not assumed; the loop searches for the row whose bid is "1".
		int shop1 = 0;
		while (!"1".equals(((CardStoreResp) list.getItemAtPosition(list.getHeaderViewsCount() + shop1)).getBid()))
			shop1++;
		final int row = list.getHeaderViewsCount() + shop1;
		// 3 promotions + booking + feedback + coupon + order + payment + points = 9.
		assertEquals("9", badge(list.getAdapter().getView(row, null, list).findViewById(R.id.txt_badge)));

		list.performItemClick(null, row, 0);
		// The request is kept so the card screen's result can later update the card list's badge.
		Intent openCard = shadowOf(cards).peekNextStartedActivityForResult().intent;
		CardNewDetailsActivity held = started(cards, CardNewDetailsActivity.class);
		Backend.await(() -> held.getCardResp() != null);
		// The idle lets the card's pages be laid out, so their badge views exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("1", badge(held.findViewById(R.id.txt_badge_remaining)));
		assertEquals("1", badge(held.findViewById(R.id.txt_badge_point)));
		// The promotions badge shows the count followed by a text suffix, not the bare number.
		assertEquals("3" + str(R.string.card_new_detail_fragment_new_promotion), badge(held.findViewById(R.id.txt_badge_promote)));
		assertEquals("1", badge(held.findViewById(R.id.btn_consume_order)));
		assertEquals("1", badge(held.findViewById(R.id.btn_feedback)));

		// Each visit clears only the badge of the screen visited; the others stay until their own
		// visit.
		visitAndLeave(held, R.id.consume_layout, ConsumeRecordActivity.class, R.id.btn_back);
		assertEquals(null, badge(held.findViewById(R.id.txt_badge_remaining)));
		visitAndLeave(held, R.id.point_consume_layout, PointConsumeRecordActivity.class, R.id.btn_back);
		assertEquals(null, badge(held.findViewById(R.id.txt_badge_point)));
		visitAndLeave(held, R.id.relativeLayout_ad, SalesPromotionActivity.class, R.id.btn_back);
		assertEquals(null, badge(held.findViewById(R.id.txt_badge_promote)));
		visitAndLeave(held, R.id.btn_feedback, FeedbackActivity.class, R.id.btn_back);
		assertEquals(null, badge(held.findViewById(R.id.btn_feedback)));
		// the bookings' count is cleared by the past-bookings list, reached through the booking screen
		held.findViewById(R.id.btn_consume_order).performClick();
		Intent bookRequest = shadowOf(held).peekNextStartedActivityForResult().intent;
		BookConsumeActivity book = started(held, BookConsumeActivity.class);
		// The booking screen's back button has the id btn_back1, and the past-bookings list uses
		// it too.
		visitAndLeave(book, R.id.btn_formerly, BookFormerlyActivity.class, R.id.btn_back1);
		book.findViewById(R.id.btn_back1).performClick();
		// Handing the booking screen's result back is what clears the booking badge on the card.
		shadowOf(held).receiveResult(bookRequest, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals(null, badge(held.findViewById(R.id.btn_consume_order)));

		// back on the card list: the coupon and the order are left, and the server counts the same
		held.findViewById(R.id.btn_back).performClick();
		shadowOf(cards).receiveResult(openCard, shadowOf(held).getResultCode(), shadowOf(held).getResultIntent());
		// 9 minus payment, points, 3 promotions, booking and feedback leaves 2: the coupon and the
		// order.
		assertEquals("2", badge(list.getAdapter().getView(row, null, list).findViewById(R.id.txt_badge)));
		// Clearing the local map means the next count comes only from the server's check, not from
		// what the app kept.
		BadgeHelper.getBadgeHelper().getBadgeMap().clear();
		checkMsg();
		// Badges are keyed by card id; the server's fresh total for card 101 matches the 2 shown
		// on the card list.
		assertEquals(2, BadgeHelper.getBadgeHelper().getBadge("101").getTotal());
	}
}
