/*
 * Exercises the cards tab against a local BackendServer. Service calls made directly first set up
 * the member's cards on the server. The built LaughCardActivitiy is then driven through its search
 * box, edit button, row delete icons and a local broadcast. Each step waits on the adapter count,
 * which includes the pull-to-refresh header row, so row 1 is the first card.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.wcf.CardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The first tab: the member's cards with their unread badges, search, delete mode, a row opening its card, and a card joined elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LaughCardActivitiyTest {

	private static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/**
	 * Collects one service callback: ok gets onFinish's text and failed gets onFailed's, and the
	 * test waits until either is set.
	 */
	private static class Answer implements PostRecordResponseListener {
		String ok, failed;

		public void onFinish(String s) {
			ok = s;
		}

		public void onFailed(String s) {
			failed = s;
		}
	}

	private ListView list(LaughCardActivitiy a) {
		// The layout holds a PullToRefreshListView; its inner ListView is the one whose adapter
		// and clicks are checked.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.laugh_card_list)).getRefreshableView();
	}

	/** The row of list position p (after the pull-to-refresh header) as the adapter binds it. */
	private View row(ListView l, int p) {
		// Passing null as convertView asks the adapter for a newly bound view of the current data.
		return l.getAdapter().getView(p, null, l);
	}

	private String name(ListView l, int p) {
		return ((TextView) row(l, p).findViewById(R.id.txt_name)).getText().toString();
	}

	@Test
	public void listsCardsWithBadgesSearchesDeletesAndOpens() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn(ctx);
		// A coupon list run earlier in this JVM may have left the flag that reloads the list on resume.
		LaughCardActivitiy.isMoreCoupon = false;
		// The member joins shop 2 elsewhere; its promotion becomes an unread count on the new card.
		Answer join = new Answer();
		// Run before the screen is built, so its first load already holds the new card.
		new TransactionService(ctx).addCard("102", "2", "-1", join);
		Backend.await(() -> join.ok != null || join.failed != null);
		Answer check = new Answer();
		// checkMsg turns the shop's promotion into the unread count the badge then shows.
		new CheckMsgService(ctx).checkMsg(check);
		Backend.await(() -> check.ok != null || check.failed != null);

		LaughCardActivitiy a = Robolectric.buildActivity(LaughCardActivitiy.class).setup().get();
		ListView l = list(a);
		// Three rows: the header and two cards.
		Backend.await(() -> l.getAdapter().getCount() == 3);
		assertEquals("青柠美发", name(l, 1));
		assertEquals("晨光咖啡", name(l, 2));
		// The badge count is the second child of txt_badge's parent, not txt_badge itself.
		TextView badge = (TextView) ((android.view.ViewGroup) row(l, 1).findViewById(R.id.txt_badge).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// Search: one shop, marked as held; clearing the box brings the list back.
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("青柠");
		a.findViewById(R.id.btn_search).performClick();
		Backend.await(() -> l.getAdapter().getCount() == 2);
		assertEquals("青柠美发", name(l, 1));
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.ismember).getVisibility());
		search.setText("");
		// Checked without waiting: emptying the box brings back all three rows straight away.
		assertEquals(3, l.getAdapter().getCount());

		// A held card opens its card screen with the card id.
		l.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CardNewDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("cardid"));

		// Delete mode: the icon shows; the server's refusal keeps the row, a removal drops it.
		Button edit = (Button) a.findViewById(R.id.btn_edit);
		edit.performClick();
		assertEquals(a.getString(R.string.btn_complate), edit.getText().toString());
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.iv_del_icon).getVisibility());

		Answer gone = new Answer();
		// Removing card 102 on the server first makes the screen's own delete of row 1 fail, so
		// the row stays.
		new CardService(ctx).removeOnlineCard("102", gone);
		Backend.await(() -> gone.ok != null);
		row(l, 1).findViewById(R.id.iv_del_icon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The loading indicator going away marks the server's answer.
		Backend.await(() -> !a.isShowingLoading());
		assertEquals("您还没有这张会员卡", ShadowToast.getTextOfLatestToast());
		assertEquals(3, l.getAdapter().getCount());

		// Row 2 is still held, so its delete succeeds and the count drops to the header plus one
		// card.
		row(l, 2).findViewById(R.id.iv_del_icon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> l.getAdapter().getCount() == 2);
		assertEquals("青柠美发", name(l, 1));
		assertNotNull(ShadowToast.getTextOfLatestToast());

		// A card joined elsewhere at a shop not recommended: the broadcast reloads the list, which now holds
		// it beside the recommended shops, the removed card's among them.
		Answer bookshop = new Answer();
		new TransactionService(ctx).addCard("103", "3", "-1", bookshop);
		Backend.await(() -> bookshop.ok != null);
		// The reload is driven by this local broadcast with the action the screen listens for, not
		// by a resume.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.fennonor.cardtoon.notice.addcardfromstore"));
		// Four rows: the header, the bookshop card and the recommended shops.
		Backend.await(() -> l.getAdapter().getCount() == 4);
		assertEquals("悦读书店", name(l, 1));
		// Row 1 is now the bookshop card, opened with cardid 103.
		l.performItemClick(null, 1, 0);
		assertEquals("103", shadowOf(a).getNextStartedActivity().getStringExtra("cardid"));
	}
}
