/*
 * Runs the More tab's screens end to end on Robolectric against a backend server: profile editing
 * with avatar upload, logout, language switching, contact us and the version check. It also holds
 * helpers that other tests call: mainScreen and more build activities through controllers kept in
 * MAINS, and closeMainScreens pauses, stops and destroys every one of them after each test so no
 * screen outlives its test. Requests answer off the main thread, so steps either poll with
 * Backend.await until a visible effect shows, or use settle when the answer shows nothing. Each
 * test signs in first through Backend.signIn, then opens screens from the More tab by clicking a
 * row and starting the Intent that click produced.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.open;
import static com.fennonor.cardtoon.activity.AccountJobsTest.str;
import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static com.fennonor.cardtoon.activity.AccountJobsTest.toastOf;
import static com.fennonor.cardtoon.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.Backend;
import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The More tab's screens: profile, logout, language, contact us and the version check, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		BackendServer.start().stop();
	}

	@Before
	public void clearScreens() {
		ScreenManager.getScreenManager().removeAllActivity();
	}

	@After
	public void closeMains() {
		closeMainScreens();
	}

	private static final List<ActivityController<? extends Activity>> MAINS = new ArrayList<ActivityController<? extends Activity>>();

	/** Opens the main screen; closeMainScreens destroys it after the test, so its receivers don't outlive it. */
	static MainActivity mainScreen() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MAINS.add(c);
		return c.get();
	}

	static void closeMainScreens() {
		for (ActivityController<? extends Activity> c : MAINS)
			c.pause().stop().destroy();
		MAINS.clear();
	}

	/** The More tab as MainActivity hosts it (Robolectric's TabHost starts no tab activity); closeMainScreens destroys it too. */
	static MoreActivity more(MainActivity main) {
		TabHost tabs = main.getTabHost();
		// The tab's tag is "tab" plus the localized setting title, so this lookup follows the
		// current language; the tab's Intent is reused to build MoreActivity by hand.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("tab" + main.getString(R.string.main_setting))).getContentAsIntent();
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class, intent);
		MAINS.add(c);
		// Set before setup so that getParent already returns the main screen while the More screen
		// is created, which the tests' casts of more.getParent() rely on.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	static void idle() {
		// Runs everything queued on the paused main looper, such as dialog clicks and posted UI
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** For requests whose answer shows nothing: lets them finish (rounds of 50 ms). */
	static void settle(int rounds) throws InterruptedException {
		// settle(20) waits about 20 × 50 ms = 1 s and settle(40) about 2 s, idling the looper
		// after each sleep so that answers posted back are handled.
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static MoreActivity signedInMore() throws Exception {
		// Signing in before the main screen is built makes it open signed in.
		Backend.signIn(RuntimeEnvironment.getApplication());
		return more(mainScreen());
	}

	/**
	 * The platform's media provider, as far as a camera intent needs it: Android turns the file:// output
	 * of the profile screen's camera intent into a content:// one by asking it to scan the file.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * Holds the path passed to the latest call, which is the file the camera intent asked for;
		 * the test writes the photo there. It stays null until the provider is set up and called,
		 * and FileOutputStream then throws on it.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Answers the crop the profile screen asked for after a picture was chosen; the upload follows. */
	private static void answerCrop(SettingInfo info, Intent cropResult) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Cleared so the await below waits for the upload's own toast rather than one shown
		// earlier.
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, cropResult);
		Backend.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(str(R.string.setting_info_icon_update_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileEditsAreSavedAndTheAvatarIsPickedOrShotCroppedAndUploaded() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MoreActivity more = signedInMore();
		more.findViewById(R.id.account_information_layout).performClick();
		SettingInfo info = open(SettingInfo.class, shadowOf(more).getNextStartedActivity()).get();
		assertEquals("演示用户", text(info, R.id.txt_realname));
		assertEquals(str(R.string.setting_info_txt_man), text(info, R.id.txt_sex));
		assertEquals("1990-01-01", text(info, R.id.txt_birthday));

		// The first click switches the screen into editing, which relabels the button Save; the
		// edits are submitted through the same button at the end of the test.
		info.findViewById(R.id.btn_submit).performClick();
		assertEquals(str(R.string.btn_save), text(info, R.id.btn_submit));
		type(info, R.id.txt_realname, "李四");
		type(info, R.id.txt_email, "lisi@example.com");
		type(info, R.id.txt_addr, "示例市花园街3号");
		info.findViewById(R.id.txt_sex).performClick();
		// Item 1 of the gender list gives the woman entry the next line expects, later stored as
		// gender "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(str(R.string.setting_info_txt_woman), text(info, R.id.txt_sex));
		info.findViewById(R.id.txt_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field reads 1991-05-06.
		date.updateDate(1991, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1991-05-06", text(info, R.id.txt_birthday));

		// avatar from the album: pick, crop (the crop hands back the bitmap), upload
		info.findViewById(R.id.iv_account_icon).performClick();
		// Item 0 of the avatar choice is the album; item 1, used further down, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop result carries the cropped picture in the "data" extra, here a 300 × 300
		// bitmap.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		answerCrop(info, cropped);
		String albumIcon = SharePreferenceHelper.GetAccount(ctx).getIconurl();
		// The uploaded avatar URL begins with the server's upload path followed by the member id
		// 1001.
		assertTrue(albumIcon, albumIcon.startsWith("http://api.cardservice.example/upload/avatar/1001_"));

		// avatar from the camera: it writes the photo to the file asked for, the crop reads that file
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.iv_account_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowActivity.IntentForResult shoot = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", shoot.intent.getAction());
		// Writes a 640 × 480 JPEG at quality 90 to that file so the crop has a picture to read.
		try (FileOutputStream out = new FileOutputStream(MediaScan.scanned)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera returns no data Intent, so the screen has to use the file it asked for; the
		// next assertion checks that this file is the crop's input.
		shadowOf(info).receiveResult(shoot.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaScan.scanned, crop.intent.getData().getPath());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
		// The stored icon URL changes only once the second upload is saved, so this waits for
		// that.
		Backend.await(() -> !albumIcon.equals(SharePreferenceHelper.GetAccount(ctx).getIconurl()));

		// Submitting finishes the screen; the stored account then holds gender "2" alongside cid
		// 1001 and ispaypswopen "0".
		assertEquals(str(R.string.setting_info_update_success), toastOf(info, R.id.btn_submit));
		assertTrue(info.isFinishing());
		Account stored = SharePreferenceHelper.GetAccount(ctx);
		assertEquals("2", stored.getGender());
		assertEquals("1001", stored.getCid());
		assertEquals("0", stored.getIspaypswopen());

		// the server kept it: a new login brings the same profile, shown when the screen opens again
		Backend.signIn(ctx);
		SettingInfo again = Robolectric.buildActivity(SettingInfo.class).setup().get();
		assertEquals("李四", text(again, R.id.txt_realname));
		assertEquals("lisi@example.com", text(again, R.id.txt_email));
		assertEquals("示例市花园街3号", text(again, R.id.txt_addr));
		assertEquals(str(R.string.setting_info_txt_woman), text(again, R.id.txt_sex));
		assertEquals("1991-05-06", text(again, R.id.txt_birthday));
		assertTrue(SharePreferenceHelper.GetAccount(ctx).getIconurl().startsWith("http://api.cardservice.example/upload/avatar/1001_"));
	}

	@Test
	public void logoutFromMoreClearsTheAccountAndBringsBackTheLogin() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MoreActivity more = signedInMore();
		MainActivity main = (MainActivity) more.getParent();
		// Consumes the activity the main screen started for a result when it opened, so the check
		// after logout reads the one that logout starts.
		shadowOf(main).getNextStartedActivityForResult();
		// this phone's push registration reaches the server
		String regId = JPushInterface.getRegistrationID(ctx);
		// Delivers the registration broadcast directly; the receiver stores the id under
		// "mDeviceID", as the next assertion checks.
		new JPushReciever().onReceive(ctx, new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, regId));
		idle();
		assertEquals(regId, SharePreferenceHelper.getStringValue(ctx, "mDeviceID"));
		// Gives the registration request time to reach the server, since nothing on screen shows
		// its answer.
		settle(20);
		more.findViewById(R.id.login_out_Button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.more_are_you_sure_exit), shadowOf(ask).getMessage().toString());
		// The negative button cancels the logout, so the account stays signed in.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(SharePreferenceHelper.IsLogin(ctx));

		more.findViewById(R.id.login_out_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(SharePreferenceHelper.IsLogin(ctx));
		assertEquals("", SharePreferenceHelper.getToken(ctx));
		// Logout starts the login screen from the main screen, for a result.
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// the device was unregistered: another phone logging in is not told this one holds the account
		settle(20);
		Backend.signIn(ctx);
		// With a different device id stored, the main screen's check on opening must leave this
		// phone signed in, which the comment above ties to logout having unregistered the old id.
		SharePreferenceHelper.setStringValue(ctx, "mDeviceID", "other-phone");
		mainScreen();
		settle(40);
		assertTrue(SharePreferenceHelper.IsLogin(ctx));
	}

	@Test
	public void languageSwitchesBetweenJapaneseAndChinese() throws Exception {
		// The receiver count before any screen opens, which the end of the test compares against.
		int receivers = CardRecordsJobsTest.receivers(RuntimeEnvironment.getApplication());
		MoreActivity more = signedInMore();
		MainActivity main = (MainActivity) more.getParent();
		more.findViewById(R.id.language_layout).performClick();
		MultiLanguageActivity lang = open(MultiLanguageActivity.class, shadowOf(more).getNextStartedActivity()).get();
		lang.findViewById(R.id.relayout_ja).performClick();
		lang.findViewById(R.id.language_coupon).performClick();
		idle();
		assertTrue(lang.isFinishing());
		// In this test LanguageType 2 goes with Japanese and 1 with Chinese, and the main screen's
		// strings follow the switch at once.
		assertEquals(2, SharePreferenceHelper.getIntValue(main, "LanguageType"));
		assertEquals("設定", main.getString(R.string.main_setting));
		// Tab tags embed the localized card title, so finding this tag shows the tabs were rebuilt
		// in the new language.
		assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("tab会員カード"));

		MultiLanguageActivity back = Robolectric.buildActivity(MultiLanguageActivity.class).setup().get();
		// The screen opens with the stored language already selected.
		assertTrue(back.findViewById(R.id.btn_ja).isSelected());
		back.findViewById(R.id.btn_zh).performClick();
		back.findViewById(R.id.language_coupon).performClick();
		idle();
		assertEquals(1, SharePreferenceHelper.getIntValue(main, "LanguageType"));
		assertEquals("设置", main.getString(R.string.main_setting));
		assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("tab会员卡"));

		// the screens rebuilt for the language: the old ones keep no receiver once destroyed
		closeMainScreens();
		assertEquals(receivers, CardRecordsJobsTest.receivers(main));
	}

	@Test
	public void contactUsRefusesEmptyTextAndSendsIt() throws Exception {
		MoreActivity more = signedInMore();
		more.findViewById(R.id.contact_us_layout).performClick();
		SettingContact contact = open(SettingContact.class, shadowOf(more).getNextStartedActivity()).get();
		// Submitting empty text only shows the hint toast and leaves the screen open.
		assertEquals(str(R.string.setting_feedback_insert_content), toastOf(contact, R.id.btnSubmit));
		assertFalse(contact.isFinishing());
		type(contact, R.id.txt_content, "希望增加夜间模式");
		assertEquals(str(R.string.setting_feedback_submit_success), toastOf(contact, R.id.btnSubmit));
		assertTrue(contact.isFinishing());
	}

	@Test
	public void versionCheckFromMainAndMore() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the installed build is the server's version: More says so, and the main screen stays quiet
		MoreActivity more = signedInMore();
		// Cleared so the null check below can fail only on a dialog opened by this check.
		ShadowAlertDialog.reset();
		assertEquals(str(R.string.present_new_version), toastOf(more, R.id.testing_newversion_layout));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// an older build installed: the main screen offers the server's version
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(0);
		MainActivity main = mainScreen();
		// The main screen checks on opening, and the offer dialog appears once the answer arrives.
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本1.0", shadowOf(offer).getTitle().toString());
		assertEquals("首个版本", shadowOf(offer).getMessage().toString());
		// The negative button closes the offer without downloading anything.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());

		// and so does More's check
		ShadowAlertDialog.reset();
		more(main).findViewById(R.id.testing_newversion_layout).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新版本1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// updating downloads the version's package and opens the installer on it
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// Polls started activities, skipping others, until the installer's ACTION_VIEW shows up;
		// the one-element array lets the lambda hand out the Intent it found.
		Backend.await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded package file must exist and have content.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}
}
