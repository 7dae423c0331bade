/*
 * Checks the four-digit pay-code lock: it is switched on from the More screen, asked for when the
 * app returns from a screen-off, switched off, and cleared with the login password when the code
 * is forgotten. Each test starts with an empty ScreenManager and closes the main screens
 * afterwards, so screens from one test do not reach the next. Codes go in through pin, which
 * presses the keypad buttons one digit at a time. When a code screen finishes, its result is
 * handed to the screen that started it through receiveResult. Only after that does the test read
 * the account saved in SharePreferenceHelper.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.open;
import static com.fennonor.cardtoon.activity.AccountJobsTest.str;
import static com.fennonor.cardtoon.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.fennonor.app.Backend;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The 4-digit pay password: switched on from More, asked for when the app comes back, forgotten, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobTest {

	/**
	 * Starts the backend replacement once for the class; the tests and helpers reach it through
	 * Backend.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		BackendServer.start().stop();
	}

	/**
	 * Removes activities left in the ScreenManager by earlier tests, so the lock and main screens
	 * start from nothing.
	 */
	@Before
	public void clearScreens() {
		ScreenManager.getScreenManager().removeAllActivity();
	}

	@After
	public void closeMains() {
		SettingJobsTest.closeMainScreens();
	}

	/**
	 * Indexed by digit value, so KEYS[4] is the id of button4.
	 */
	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	/**
	 * Maps each character through d - '0', so "4321" presses button4, button3, button2, button1 in
	 * that order. Any character other than 0 to 9 falls outside KEYS.
	 */
	private static void pin(Activity pad, String digits) {
		for (char d : digits.toCharArray())
			pad.findViewById(KEYS[d - '0']).performClick();
	}

	/** The screen goes off and the app is opened again: the first screen resumed asks for the code. */
	private static SettingPsdActivity returnToTheApp(Context ctx) {
		// The screen-off broadcast is what arms the lock; the SettingInfo screen built next then
		// asks for the code.
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		SettingJobsTest.idle();
		// Any screen resumed after the screen-off starts the code screen with isReLogin set to
		// true, and this test checks that with SettingInfo.
		SettingInfo back = Robolectric.buildActivity(SettingInfo.class).setup().get();
		Intent relock = shadowOf(back).getNextStartedActivity();
		assertTrue(relock.getBooleanExtra("isReLogin", false));
		SettingPsdActivity ask = open(SettingPsdActivity.class, relock).get();
		// The forget-code button stays hidden until a wrong code has been entered once.
		assertEquals(View.GONE, ask.findViewById(R.id.btn_cancel_paycode).getVisibility());
		// Clears earlier toasts so the assert below reads only this attempt's toast.
		ShadowToast.reset();
		// "4321" matches neither code the tests set (1234 and 2468), so the attempt is always
		// wrong. After it the screen stays open and the forget button shows.
		pin(ask, "4321");
		assertEquals(str(R.string.reset_psw_psw_wrong_remind), ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		assertEquals(View.VISIBLE, ask.findViewById(R.id.btn_cancel_paycode).getVisibility());
		return ask;
	}

	@Test
	public void switchOnTheLockItIsAskedOnReturnThenSwitchItOff() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MoreActivity more = SettingJobsTest.signedInMore();
		more.findViewById(R.id.passcode_lock_layout).performClick();
		Intent toLock = shadowOf(more).getNextStartedActivity();
		SettingPaymentPwd lock = open(SettingPaymentPwd.class, toLock).get();
		ToggleButton toggle = (ToggleButton) lock.findViewById(R.id.toggleBtn);
		assertFalse(toggle.isChecked());

		// Turning the toggle on starts the keypad for a result; the toggle's stored state only
		// changes once that result comes back.
		toggle.performClick();
		ShadowActivity.IntentForResult toPad = shadowOf(lock).getNextStartedActivityForResult();
		SettingPsdActivity pad = open(SettingPsdActivity.class, toPad.intent).get();
		pin(pad, "1234");
		ShadowToast.reset();
		// A confirmation that differs from the first entry ("1235" after "1234") is refused with
		// the wrong-code toast.
		pin(pad, "1235");
		assertEquals(str(R.string.reset_psw_psw_wrong_remind), ShadowToast.getTextOfLatestToast());
		// After the mismatch the pad needs both the entry and its confirmation again, so "1234"
		// goes in twice.
		pin(pad, "1234");
		pin(pad, "1234");
		Backend.await(pad::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		// Hands the pad's result to the lock screen; that is what saves the flag "1" and the MD5
		// of the code read on the next two lines.
		shadowOf(lock).receiveResult(toPad.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
		assertEquals("1", SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());
		assertEquals(SettingPsdActivity.parseToMD5("1234"), SharePreferenceHelper.GetAccount(ctx).getPaypsw());

		// on return the app asks for the code; the right one lets the user in
		SettingPsdActivity ask = returnToTheApp(ctx);
		pin(ask, "1234");
		assertTrue(ask.isFinishing());

		// switched off on the same screen, with the code
		SettingPaymentPwd again = open(SettingPaymentPwd.class, toLock).get();
		toggle = (ToggleButton) again.findViewById(R.id.toggleBtn);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		toPad = shadowOf(again).getNextStartedActivityForResult();
		SettingPsdActivity off = open(SettingPsdActivity.class, toPad.intent).get();
		ShadowToast.reset();
		// A wrong code while switching off is refused the same way.
		pin(off, "9999");
		assertEquals(str(R.string.reset_psw_psw_wrong_remind), ShadowToast.getTextOfLatestToast());
		pin(off, "1234");
		Backend.await(off::isFinishing);
		shadowOf(again).receiveResult(toPad.intent, Activity.RESULT_OK, shadowOf(off).getResultIntent());
		assertEquals("0", SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());
		assertFalse(toggle.isChecked());
		// Signing in again reloads the account from the server, so the "0" read after it shows the
		// server also holds the lock off.
		Backend.signIn(ctx);
		assertEquals("0", SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());
	}

	/** Member 13800000009 has the lock on (code 2468) and has forgotten the code. */
	@Test
	public void aForgottenCodeIsSwitchedOffWithTheLoginPassword() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Signs in as the member whose account the backend serves with the lock on, so the
		// returned account already carries the flag "1".
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.txt_adminname, "13800000009");
		type(login, R.id.txt_psw, "lock0909");
		AccountJobsTest.toastOf(login, R.id.btnLogin);
		assertEquals("1", SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());

		SettingPsdActivity ask = returnToTheApp(ctx);
		// The forget button only shows after the wrong code that returnToTheApp enters.
		ask.findViewById(R.id.btn_cancel_paycode).performClick();
		ShadowActivity.IntentForResult toCancel = shadowOf(ask).getNextStartedActivityForResult();
		CancelSetingPsdActivity cancel = open(CancelSetingPsdActivity.class, toCancel.intent).get();
		// With both fields empty, the press gives the user-name hint toast.
		assertEquals(str(R.string.account_login_adminname_hint), AccountJobsTest.toastOf(cancel, R.id.btnLogin));
		// The login of a different account is refused with the account-wrong toast. The password
		// here belongs to the locked member.
		type(cancel, R.id.txt_adminname, Backend.DEMO_MOBILE);
		type(cancel, R.id.txt_psw, "lock0909");
		assertEquals(str(R.string.cancel_setting_payment_psd_account_wrong), AccountJobsTest.toastOf(cancel, R.id.btnLogin));
		type(cancel, R.id.txt_adminname, "13800000009");
		// The right account with a wrong password reaches the server, which answers with its own
		// error text.
		type(cancel, R.id.txt_psw, "not-the-password");
		assertEquals("用户名或密码错误", AccountJobsTest.toastOf(cancel, R.id.btnLogin));
		type(cancel, R.id.txt_psw, "lock0909");
		cancel.findViewById(R.id.btnLogin).performClick();
		Backend.await(cancel::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
		// The cancel screen's RESULT_OK with no data is enough for the code screen to finish and
		// for the stored flag to become null.
		shadowOf(ask).receiveResult(toCancel.intent, Activity.RESULT_OK, null);
		assertTrue(ask.isFinishing());
		assertNull(SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());

		// the server forgot it too: the next login brings no code
		login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.txt_adminname, "13800000009");
		type(login, R.id.txt_psw, "lock0909");
		AccountJobsTest.toastOf(login, R.id.btnLogin);
		assertNull(SharePreferenceHelper.GetAccount(ctx).getPaypsw());
		assertNull(SharePreferenceHelper.GetAccount(ctx).getIspaypswopen());
	}
}
