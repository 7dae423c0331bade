/*
 * Robolectric tests that walk the offline-card screens the way a member would, against one
 * BackendServer shared by the whole class. No screen is started by the framework: each test takes
 * the intent a screen started with getNextStartedActivity, builds the next screen from it, and
 * later hands results back with receiveResult from the innermost screen outwards (editor to card
 * page to list), which is what makes the list sync again. Helpers fill forms, fake a pull-up
 * gesture, read rows through fresh adapter views and poll with Backend.await for anything that
 * waits on the server. The picture album is the Pictures provider, steered by a static path that
 * keeps its value until a test sets it again.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.MyEntityCardResp;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Offline cards: sync and list, local search, add; a card's pages, editing it (template, scanned number) and deleting it; its stored pictures shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingMyEntityCardActivityTest {

	/**
	 * Shared by both tests, so cards one test writes stay on the server while the other runs; the
	 * tests sign in as different members, which keeps each list its own.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/** Starts a screen whose first load goes to the server, and waits for that load. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent, Callable<Boolean> loaded) throws Exception {
		// setup() takes the screen through create, start and resume, so its first request is
		// already under way when the wait begins; the caller's condition decides when that load
		// counts as done.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		Backend.await(loaded);
		return a;
	}

	private static boolean loaded() {
		// The check relies on the screen showing a dialog during its load: the load counts as done
		// once a dialog exists and is no longer showing, and before any dialog getLatestDialog is
		// null, so this stays false.
		return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
	}

	/** The phone's picture library, holding one picture at path (none when it is null). */
	public static class Pictures extends ContentProvider {
		/**
		 * Read at every query, so a test changes what the album holds just by setting it; null
		 * stands for a picture the album no longer has.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same answer whatever the uri, projection or selection: a cursor
			// with only MediaStore's file-path column, which is where a picked picture's file is
			// looked up.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// With path null the cursor is empty, so a picked uri resolves to no file.
			if (path != null)
				c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are accepted and dropped: nothing inserted, deleted or updated is ever read back
		 * by query.
		 */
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

	private static void png(File file, int width, int height) throws Exception {
		// Makes missing folders, as the camera's output path may point into one that does not
		// exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB_8888 bitmap; only its size matters, since the tests compare widths and
			// heights. PNG is lossless, so the quality of 100 has no effect.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Drags the grid's last row up, as a member asks for the next page. */
	private static void pullUp(View ptr, GridView grid) {
		// Scrolls to the last item and gives the looper 100 ms so the grid is laid out at its end;
		// the pull-to-refresh view only treats a drag as a pull for more when its list is already
		// at the bottom.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = android.os.SystemClock.uptimeMillis();
		// One gesture sent to the wrapper rather than the grid, so the wrapper can take the drag:
		// down at y 400, moves to 300 then 100, up at 100, all within 30 ms, a 300 px upward drag
		// from the end.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** The card name a row shows, after its label. */
	private String name(ListView l, int p) {
		// Builds a fresh row with getView and no recycled view, so it reflects the adapter's
		// current items. The greedy pattern drops everything up to the last full-width colon: a
		// row reading X：健身房会员卡 gives 健身房会员卡; a text with no such colon comes back whole.
		return ((TextView) l.getAdapter().getView(p, null, l).findViewById(R.id.tv_card_name)).getText().toString().replaceFirst(".*：", "");
	}

	/** The expiry the listed card of that name holds, as synced from the server. */
	private String expiry(ListView l, String name) {
		// Goes by the adapter's items, not by views, and takes the first card whose name matches
		// exactly.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			MyEntityCardResp card = (MyEntityCardResp) l.getItemAtPosition(i);
			if (name.equals(card.getCardname()))
				return card.getExpriationtime();
		}
		// No card of that name yet gives an empty string, which fails the digit pattern the caller
		// waits for, so the wait goes on until the synced copy shows up.
		return "";
	}

	/**
	 * Clicks add at once without waiting: a missing field answers with a toast straight away,
	 * while a good card only shows in the list after the server answers, for which callers wait
	 * themselves.
	 */
	private void add(SettingMyEntityCardActivity a, String name, String number) {
		((EditText) a.findViewById(R.id.et_cardname)).setText(name);
		((EditText) a.findViewById(R.id.et_cardno)).setText(number);
		a.findViewById(R.id.btn_add).performClick();
	}

	/** Picks a 100x160 album picture for m's front as the album hands it back; returns the album's intent. */
	private static Intent albumFront(Context ctx, ModificationCardActivity m) throws Exception {
		// A portrait picture, taller than wide, so callers can tell it by its shape from the
		// landscape camera shot and the 64x40 template.
		File picture = new File(ctx.getCacheDir(), "album.png");
		png(picture, 100, 160);
		Pictures.path = picture.getPath();
		Robolectric.buildContentProvider(Pictures.class).create("media");
		m.findViewById(R.id.iv_front_image).performClick();
		// Tapping the front image opens a menu; item 0 is the album, item 1 the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent album = shadowOf(m).getNextStartedActivity();
		// The trailing /1 of the uri means nothing to Pictures, which returns path for any query.
		shadowOf(m).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		return album;
	}

	/** Waits until the image loader shows in v a picture shaped w:h (the placeholder is 4:3). */
	private static void shows(View v, int w, int h) throws Exception {
		ImageView image = (ImageView) v;
		// Compares shapes by cross-multiplying, so a scaled copy still passes: a 50x80 bitmap for
		// w 100, h 160 gives 50*160 = 8000 = 80*100, while a 400x300 placeholder gives 64000
		// against 30000 and the wait goes on. Until a bitmap is set the drawable need not be a
		// BitmapDrawable at all.
		Backend.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * h == ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * w);
	}

	/**
	 * Saves a card with a template back and an album front, then checks that every place showing
	 * its pictures loads the stored files rather than the placeholder.
	 */
	@Test
	public void showsTheStoredPicturesOfAnEditedCard() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Another member, so the first test's list stays as seeded.
		Backend.signIn(ctx, "13800000013", "demo1313");
		SettingMyEntityCardActivity a = open(SettingMyEntityCardActivity.class, new Intent(ctx, SettingMyEntityCardActivity.class),
				SettingMyEntityCardActivityTest::loaded);
		ListView list = (ListView) a.findViewById(R.id.listview1);
		add(a, "图书馆借书卡", "LIB-01");
		// The count reaching exactly 1 shows the member started with no cards, so this card is row
		// 0 for the rest of the test.
		Backend.await(() -> list.getAdapter().getCount() == 1);
		// A click with no view and id 0 is enough: only the position matters to the list's
		// listener, which starts the card page.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		OffLineCardDetailsActivity d = Robolectric.buildActivity(OffLineCardDetailsActivity.class, open).setup().get();
		d.findViewById(R.id.btn_modification).performClick();
		// Menu item 0 of the card page edits the card; item 1 deletes it, as the other test shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent edit = shadowOf(d).getNextStartedActivity();

		// The editor recreated while the camera is open: the photo still goes to the front, the typed
		// name stays.
		ActivityController<ModificationCardActivity> recreated = Robolectric.buildActivity(ModificationCardActivity.class, edit).setup();
		((EditText) recreated.get().findViewById(R.id.et_name)).setText("健身房");
		recreated.get().findViewById(R.id.iv_front_image).performClick();
		// Item 1 is the camera; its intent names the file the photo must be written to.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent frontShot = shadowOf(recreated.get()).getNextStartedActivity();
		// Writes the photo where the camera would, before the recreate, so the file exists when
		// the result comes back.
		png(new File(((Uri) frontShot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100, 160);
		// Destroys the editor and builds a new instance from saved state; get() now returns that
		// new one, which is why every later step calls it again instead of keeping the old
		// reference.
		recreated.recreate();
		// The result reaches only the new instance, which never saw the tap, so it must have kept
		// which face the camera was for.
		shadowOf(recreated.get()).receiveResult(frontShot, Activity.RESULT_OK, null);
		// btn_rotate1 belongs to the front image; the back's is btn_rotate2.
		assertEquals(View.VISIBLE, recreated.get().findViewById(R.id.btn_rotate1).getVisibility());
		assertEquals("健身房", ((EditText) recreated.get().findViewById(R.id.et_name)).getText().toString());

		// The recreated editor is left unsaved; the card is saved from this fresh editor built
		// from the same intent, which starts from the card's stored values.
		ModificationCardActivity m = Robolectric.buildActivity(ModificationCardActivity.class, edit).setup().get();

		// Template 石榴红 (64x40) on both faces, then a 100x160 album picture on the front.
		m.findViewById(R.id.btn_select_cacau).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		CardTemplateActivity t = open(CardTemplateActivity.class, pick, SettingMyEntityCardActivityTest::loaded);
		((PullToRefreshGridView) t.findViewById(R.id.pullToRefreshGridView1)).getRefreshableView().performItemClick(null, 1, 0);
		// Choose sends the picked face back as the template screen's result.
		t.findViewById(R.id.btnChoose).performClick();
		// The editor is handed the template screen's code 99 and result intent as if that screen
		// had returned on its own.
		shadowOf(m).receiveResult(pick, 99, shadowOf(t).getResultIntent());
		// Put on the front after the template, so it replaces only the template's front while the
		// back keeps the template.
		albumFront(ctx, m);
		m.findViewById(R.id.btn_submit).performClick();
		// Saving goes to the server, so the editor only finishes after the reply.
		Backend.await(() -> m.isFinishing());
		// Results go back innermost first, as the stack would return them: editor to card page,
		// then card page to list, which makes the list sync.
		shadowOf(d).receiveResult(edit, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		// Polls the synced row until its front has become a stored file under offline/1013/; the
		// back staying template/21.png shows the album picture took only the front.
		Backend.await(() -> ((MyEntityCardResp) list.getItemAtPosition(0)).getFrontimageurl().startsWith("offline/1013/"));
		assertEquals("template/21.png", ((MyEntityCardResp) list.getItemAtPosition(0)).getBackimageurl());

		// The row, the card's front and back pages and the editor opened again show the stored pictures.
		View row = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_image);
		// The row is built fresh, and shows waits for its image loader to put the 100x160 front in
		// place of the placeholder.
		shows(row, 100, 160);
		list.performItemClick(null, 0, 0);
		// Opening the card again starts a new card page from the list's newest started intent.
		OffLineCardDetailsActivity card = Robolectric.buildActivity(OffLineCardDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ViewPager pages = (ViewPager) card.findViewById(R.id.viewpager);
		// Page 0 is the barcode, 1 and 2 the front and back. Making page 1 current gets page 2
		// built too, since a ViewPager keeps the pages next to the current one; the idle second
		// lets that happen.
		pages.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The front shows the album picture's 100:160 shape and the back the template's 64:40.
		shows(((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.iv_card_image), 100, 160);
		shows(((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.iv_card_image), 64, 40);
		// Tapping the row's own image view, not the row, opens the editor directly.
		row.performClick();
		ModificationCardActivity again = Robolectric.buildActivity(ModificationCardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The reopened editor loads both stored pictures too.
		shows(again.findViewById(R.id.iv_front_image), 100, 160);
		shows(again.findViewById(R.id.iv_back_image), 64, 40);
	}

	/**
	 * Walks one card through its whole life for the default member, whose list starts with the
	 * seeded 健身房会员卡 only.
	 */
	@Test
	public void syncsAddsSearchesEditsAndDeletes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn(ctx);
		SettingMyEntityCardActivity a = open(SettingMyEntityCardActivity.class, new Intent(ctx, SettingMyEntityCardActivity.class),
				SettingMyEntityCardActivityTest::loaded);
		ListView list = (ListView) a.findViewById(R.id.listview1);
		// Read at once: open already waited for the first load.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("健身房会员卡", name(list, 0));

		// Name, then number, must be filled in; a good card is saved on the server and listed.
		add(a, "", "LIB-01");
		// Only the name is empty here; with both empty, the name's toast is the one that would
		// show, as it is checked first.
		assertEquals(a.getString(R.string.add_new_card_cardname), ShadowToast.getTextOfLatestToast());
		add(a, "图书馆借书卡", "");
		assertEquals(a.getString(R.string.add_new_card_cardnum), ShadowToast.getTextOfLatestToast());
		add(a, "图书馆借书卡", "LIB-01");
		// The add only lands once the server answers, so the list is polled rather than read at
		// once.
		Backend.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(a.getString(R.string.my_bill_activity_add_success), ShadowToast.getTextOfLatestToast());

		// Local search by number, tapped while no view has the focus (the add form that held it is
		// hidden by the tap); clearing it shows all again.
		EditText search = (EditText) a.findViewById(R.id.txt_search);
		search.setText("GYM");
		a.findViewById(R.id.btnSearch).performClick();
		// Read straight after the click with no wait: the filter runs on the loaded list and
		// matches the number GYM-8801.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("健身房会员卡", name(list, 0));
		// The box the member types into has the focus (Robolectric tracks an activity's focus itself).
		shadowOf(a).setCurrentFocus(search);
		// No click here: emptying the box alone brings both cards back.
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());

		// A row opens the card: barcode page, then edit from its menu.
		int gym = "健身房会员卡".equals(name(list, 0)) ? 0 : 1;
		// Row order after the add isn't fixed, so the gym card's position is found by name before
		// clicking.
		list.performItemClick(null, gym, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		OffLineCardDetailsActivity d = Robolectric.buildActivity(OffLineCardDetailsActivity.class, open).setup().get();
		// Runs what the card page posted to the main looper before its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("健身房会员卡", ((TextView) d.findViewById(R.id.tv_card_title)).getText().toString());
		assertEquals("GYM-8801", ((TextView) d.findViewById(R.id.tv_cid)).getText().toString());
		assertEquals("2030-12-31", ((TextView) d.findViewById(R.id.tv_expriationtime)).getText().toString());
		// Its bills (MyBillActivityTest goes on from here).
		d.findViewById(R.id.my_bill_layout).performClick();
		Intent bills = shadowOf(d).getNextStartedActivity();
		assertEquals(MyBillActivity.class.getName(), bills.getComponent().getClassName());
		// Both ids travel as string extras.
		assertEquals("1001", bills.getStringExtra("cid"));
		assertEquals("3001", bills.getStringExtra("offlinecardid"));
		d.findViewById(R.id.btn_modification).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		Intent edit = shadowOf(d).getNextStartedActivity();
		// The editor gets the whole card as a serialized MyEntityCardResp under cardResp, not just
		// its id.
		assertEquals("GYM-8801", ((MyEntityCardResp) edit.getSerializableExtra("cardResp")).getCardnum());

		ModificationCardActivity m = Robolectric.buildActivity(ModificationCardActivity.class, edit).setup().get();
		EditText number = (EditText) m.findViewById(R.id.et_cardId);
		// The editor starts from the card's stored number.
		assertEquals("GYM-8801", number.getText().toString());
		// The number scanned from the card replaces the typed one.
		m.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(m).getNextStartedActivity();
		// Scanning is handed to zxing's CaptureActivity; its answer comes back in the result
		// extra.
		assertEquals(com.zxing.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(m).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "GYM-9902"));
		// The scanned text goes straight into the number field.
		assertEquals("GYM-9902", number.getText().toString());

		// A photo of the back from the camera, then a quarter turn.
		m.findViewById(R.id.iv_back_image).performClick();
		// Item 1 is the camera: the intent is a plain image capture whose output uri the editor
		// chose.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(m).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Written landscape, 160x100, so the quarter turn below shows as swapped sides.
		png(photo, 160, 100);
		// No data intent: a camera given an output uri leaves the photo in that file.
		shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView back = (ImageView) m.findViewById(R.id.iv_back_image);
		// The back's rotate button is visible once the back has a picture.
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_rotate2).getVisibility());
		Bitmap shot = ((BitmapDrawable) back.getDrawable()).getBitmap();
		// Only the shape is checked, not the exact size.
		assertTrue(shot.getWidth() > shot.getHeight());
		m.findViewById(R.id.btn_rotate2).performClick();
		Bitmap turned = ((BitmapDrawable) back.getDrawable()).getBitmap();
		// A quarter turn swaps the sides of the shown bitmap: w wide and h high becomes h wide and
		// w high.
		assertEquals(shot.getWidth(), turned.getHeight());
		assertEquals(shot.getHeight(), turned.getWidth());

		// A picture of the front from the album (registered last: the library also takes the camera's files).
		assertEquals(Intent.ACTION_PICK, albumFront(ctx, m).getAction());
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_rotate1).getVisibility());
		Bitmap front = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.iv_front_image)).getDrawable()).getBitmap();
		// Portrait, so the front shows the album's 100x160 picture, not the landscape camera shot.
		assertTrue(front.getHeight() > front.getWidth());
		// A picture the album no longer has changes nothing.
		Pictures.path = null;
		// Keeps the very object shown on the back, so assertSame below tells a replaced drawable
		// from the unchanged one even if both looked alike.
		Drawable shown = back.getDrawable();
		m.findViewById(R.id.iv_back_image).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// A new content uri, answered by Pictures with an empty cursor since its path is now null.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertSame(shown, back.getDrawable());

		// A template: the list pages and searches, and the chosen face comes back.
		m.findViewById(R.id.btn_select_cacau).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		CardTemplateActivity t = open(CardTemplateActivity.class, pick, SettingMyEntityCardActivityTest::loaded);
		GridView grid = ((PullToRefreshGridView) t.findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		// The first page of templates holds 10.
		assertEquals(10, grid.getAdapter().getCount());
		// Pulling from the end asks for the next page; the await waits for the reply to add its 2
		// templates.
		pullUp(t.findViewById(R.id.pullToRefreshGridView1), grid);
		Backend.await(() -> grid.getAdapter().getCount() == 12);
		t.findViewById(R.id.btnChoose).performClick();
		// Nothing selected yet, so choose only shows this toast.
		assertEquals(t.getString(R.string.card_template_select_card_template), ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.txt_search)).setText("蓝");
		t.findViewById(R.id.btnSearch).performClick();
		// The template search is polled, as the grid shrinks to the one match only once the reply
		// arrives.
		Backend.await(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		t.findViewById(R.id.btnChoose).performClick();
		// The template screen answers with code 99, not RESULT_OK.
		assertEquals(99, shadowOf(t).getResultCode());
		Intent chosen = shadowOf(t).getResultIntent();
		// The face comes back as a whole address under the upload host.
		assertEquals("http://api.cardservice.example/upload/template/12.png", chosen.getStringExtra("frontimageurl"));
		shadowOf(m).receiveResult(pick, 99, chosen);

		// The expiry is picked as a day.
		EditText expiry = (EditText) m.findViewById(R.id.et_timelimits);
		assertEquals("2030-12-31", expiry.getText().toString());
		m.findViewById(R.id.btn_select).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0: (2031, 0, 15) is 15 January 2031, hence 2031-01-15 below.
		picker.updateDate(2031, 0, 15);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Flushes the main looper so work posted by the date listener has reached the field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2031-01-15", expiry.getText().toString());

		((EditText) m.findViewById(R.id.et_name)).setText("");
		// An emptied name is refused at save as it is when adding, with the same toast.
		m.findViewById(R.id.btn_submit).performClick();
		assertEquals(m.getString(R.string.add_new_card_cardname), ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.et_name)).setText("健身房年卡");
		m.findViewById(R.id.btn_submit).performClick();
		Backend.await(() -> m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());

		// Back in the list the server's copy is synced again.
		shadowOf(d).receiveResult(edit, Activity.RESULT_OK, null);
		// The card page closes itself when the editor reports a save.
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		// The list keeps the expiry as synced, a string of digits rather than the 2031-01-15 the
		// pages show; expiry gives an empty string until the renamed card arrives, and that never
		// matches, so this also waits for the rename.
		Backend.await(() -> expiry(list, "健身房年卡").matches("\\d+"));

		// The saved card, opened again from the list, then deleted from its menu.
		int saved = "健身房年卡".equals(name(list, 0)) ? 0 : 1;
		// Found by name again, as row order isn't fixed.
		list.performItemClick(null, saved, 0);
		open = shadowOf(a).getNextStartedActivity();
		OffLineCardDetailsActivity gone = Robolectric.buildActivity(OffLineCardDetailsActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The number from the scan and the day from the picker, as saved.
		assertEquals("GYM-9902", ((TextView) gone.findViewById(R.id.tv_cid)).getText().toString());
		assertEquals("2031-01-15", ((TextView) gone.findViewById(R.id.tv_expriationtime)).getText().toString());
		// The template's face is kept as its path under the upload host, as the list shows it.
		assertEquals("template/12.png", ((MyEntityCardResp) open.getSerializableExtra("MyEntityCardListResp")).getFrontimageurl());
		gone.findViewById(R.id.btn_modification).performClick();
		// Menu item 1 deletes the card.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Deleting also waits on the server; the page then finishes with RESULT_OK for the list.
		Backend.await(() -> gone.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
		// Handing that result to the list resyncs it, leaving only the library card added earlier.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		Backend.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("图书馆借书卡", name(list, 0));
	}
}
