/*
 * Runs the account screens end to end against BackendServer, using the seeded member's mobile and
 * password. Each step types into the EditTexts, clicks a button and compares the toast that
 * answers with a string resource or with the server's own refusal text, waiting on the main looper
 * while a request is out. A screen opened by another is built from the intent that screen started,
 * and results are handed back through receiveResult, so the hand-offs between screens are covered
 * too. Tests that change the seeded password set it back before they end.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Login, registration and the two password screens, typed into and clicked as a user does, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * One server serves the whole class, so a password changed in one test stays changed for the
	 * next unless that test sets it back.
	 */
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
		// Each test starts with ScreenManager holding no screens from the test before.
		ScreenManager.getScreenManager().removeAllActivity();
	}

	@After
	public void closeMains() {
		SettingJobsTest.closeMainScreens();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the toast it brings, waiting for the backend if it asks it. */
	static String toastOf(Activity a, int id) throws Exception {
		// The reset comes first so that the count and the latest text belong to this click alone.
		// A refusal made without the server shows at once, and the wait then ends in its first
		// round.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Backend.await(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// Fails if the click started a different screen from the one the test goes on with.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Closes the screen and tells whether anything still watches the SMS store. */
	static boolean smsWatchedAfter(ActivityController<?> c) {
		c.pause().stop().destroy();
		// Returns true if any ContentObserver is still registered on the SMS content URI after
		// destroy; the tests require false.
		return !shadowOf(c.get().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty();
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordAndRemembersMe() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityController<AccountLoginActivity> c = Robolectric.buildActivity(AccountLoginActivity.class).setup();
		AccountLoginActivity login = c.get();
		// An empty mobile is refused first, with the mobile hint as the toast.
		assertEquals(str(R.string.account_login_adminname_hint), toastOf(login, R.id.btnLogin));
		type(login, R.id.txt_adminname, Backend.DEMO_MOBILE);
		assertEquals(str(R.string.account_login_psw_hint), toastOf(login, R.id.btnLogin));
		type(login, R.id.txt_psw, "not-the-password");
		// A wrong password reaches the server, whose refusal text becomes the toast; the screen
		// stays open and nothing is stored as logged in.
		assertEquals("用户名或密码错误", toastOf(login, R.id.btnLogin));
		assertFalse(login.isFinishing());
		assertFalse(SharePreferenceHelper.IsLogin(ctx));

		type(login, R.id.txt_psw, Backend.DEMO_PASSWORD);
		assertEquals(str(R.string.account_login_success), toastOf(login, R.id.btnLogin));
		// Success returns RESULT_OK and finishes the screen; cid 1001 is the seeded member's.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals("1001", SharePreferenceHelper.GetAccount(ctx).getCid());
		c.pause().stop().destroy();

		// remember me (on by default) fills the form next time; switched off, it no longer does
		ActivityController<AccountLoginActivity> c2 = Robolectric.buildActivity(AccountLoginActivity.class).setup();
		// The new screen's fields come from what the successful login remembered.
		assertEquals(Backend.DEMO_MOBILE, text(c2.get(), R.id.txt_adminname));
		assertEquals(Backend.DEMO_PASSWORD, text(c2.get(), R.id.txt_psw));
		// a registration begun and left keeps its draft, and the remembered login stays
		c2.get().findViewById(R.id.btnReg).performClick();
		// Registration is started for a result, and its intent builds the draft screen.
		AccountRegActivity draft = open(AccountRegActivity.class, shadowOf(c2.get()).getNextStartedActivityForResult().intent).get();
		type(draft, R.id.txt_mobile, "13912349002");
		draft.findViewById(R.id.btnBack).performClick();
		assertTrue(draft.isFinishing());
		// A fresh registration screen shows the mobile that was typed before back was pressed.
		assertEquals("13912349002", text(Robolectric.buildActivity(AccountRegActivity.class).setup().get(), R.id.txt_mobile));
		c2.pause().stop().destroy();
		c2 = Robolectric.buildActivity(AccountLoginActivity.class).setup();
		assertEquals(Backend.DEMO_MOBILE, text(c2.get(), R.id.txt_adminname));
		assertEquals(Backend.DEMO_PASSWORD, text(c2.get(), R.id.txt_psw));
		// Turning remember off holds after the screen closes: the next screen shows no password
		// and the toggle unselected.
		c2.get().findViewById(R.id.btnRemember).performClick();
		c2.pause().stop().destroy();
		AccountLoginActivity third = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		assertEquals("", text(third, R.id.txt_psw));
		assertFalse(third.findViewById(R.id.btnRemember).isSelected());
	}

	@Test
	public void registersWithAnSmsCodeAndRefusesARegisteredMobile() throws Exception {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		login.findViewById(R.id.btnReg).performClick();
		ShadowActivity.IntentForResult toReg = shadowOf(login).getNextStartedActivityForResult();
		ActivityController<AccountRegActivity> regScreen = open(AccountRegActivity.class, toReg.intent);
		AccountRegActivity reg = regScreen.get();

		// The policy link opens SettingPolicyActivity, which puts the policy string in its WebView
		// through loadDataWithBaseURL.
		reg.findViewById(R.id.txt_policy).performClick();
		SettingPolicyActivity policy = open(SettingPolicyActivity.class, shadowOf(reg).getNextStartedActivity()).get();
		assertEquals(str(R.string.setting_policy_title), text(policy, R.id.tv_title));
		assertEquals(str(R.string.setting_policy_content), shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

		// A code request checks for an empty mobile, then a malformed one such as this seven-digit
		// number, then a registered one; after that last refusal the button is still enabled.
		assertEquals(str(R.string.txt_mobile_hint), toastOf(reg, R.id.btnCheckcode));
		type(reg, R.id.txt_mobile, "1380000");
		assertEquals(str(R.string.txt_check_mobile), toastOf(reg, R.id.btnCheckcode));
		type(reg, R.id.txt_mobile, Backend.DEMO_MOBILE);
		assertEquals(str(R.string.account_reg_mobile_registered), toastOf(reg, R.id.btnCheckcode));
		assertTrue(reg.findViewById(R.id.btnCheckcode).isEnabled());

		String mobile = "13912349001";
		type(reg, R.id.txt_mobile, mobile);
		// A free mobile gets a code: the reminder line names the mobile and the button is
		// disabled.
		assertEquals(str(R.string.account_reg_send_code_success), toastOf(reg, R.id.btnCheckcode));
		assertEquals(str(R.string.account_reg_txt_remind_send_sms) + mobile, text(reg, R.id.remind_send_sms));
		assertFalse(reg.findViewById(R.id.btnCheckcode).isEnabled());

		type(reg, R.id.txt_psw, "secret9");
		type(reg, R.id.txt_psw2, "secret8");
		// Save without a code is refused before the passwords are compared.
		assertEquals(str(R.string.txt_check_code_hint), toastOf(reg, R.id.btnSave));
		String code = Backend.smsCode(mobile);
		// Picks a six-digit code that cannot equal the one that was sent, whatever that code is.
		type(reg, R.id.txt_smscode, code.equals("000000") ? "111111" : "000000");
		// With both the code and the passwords wrong, the password mismatch is reported, because
		// the passwords are compared first.
		assertEquals(str(R.string.account_reg_psw_inconformity), toastOf(reg, R.id.btnSave));
		type(reg, R.id.txt_psw2, "secret9");
		// On this screen btnRemember is the policy agreement. Unselected, it blocks save; selected
		// again, it lets the wrong code reach the server.
		reg.findViewById(R.id.btnRemember).performClick();
		assertEquals(str(R.string.account_reg_agree_policy), toastOf(reg, R.id.btnSave));
		reg.findViewById(R.id.btnRemember).performClick();
		assertEquals("验证码错误", toastOf(reg, R.id.btnSave));
		type(reg, R.id.txt_smscode, code);
		reg.findViewById(R.id.btnSave).performClick();
		// A good save is shown by the screen finishing with RESULT_OK rather than by a checked
		// toast.
		Backend.await(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertFalse(smsWatchedAfter(regScreen));

		// back on the login screen the new account's mobile and password are filled in; it logs in
		shadowOf(login).receiveResult(toReg.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(mobile, text(login, R.id.txt_adminname));
		assertEquals("secret9", text(login, R.id.txt_psw));
		assertEquals(str(R.string.account_login_success), toastOf(login, R.id.btnLogin));
		// The stored account now holds the new member's mobile.
		assertEquals(mobile, SharePreferenceHelper.GetAccount(login).getMobile());
	}

	@Test
	public void forgottenPasswordFromLoginThenChangePasswordFromMore() throws Exception {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.txt_adminname, Backend.DEMO_MOBILE);
		type(login, R.id.txt_psw, Backend.DEMO_PASSWORD);
		// Forget password is started for a result while the login fields are filled.
		login.findViewById(R.id.txt_forget_psw).performClick();
		ShadowActivity.IntentForResult toForget = shadowOf(login).getNextStartedActivityForResult();
		ActivityController<AccountForgetPswActivity> forgetScreen = open(AccountForgetPswActivity.class, toForget.intent);
		AccountForgetPswActivity forget = forgetScreen.get();
		assertEquals(str(R.string.account_login_forget), text(forget, R.id.txt_Acc_title));

		// The forget screen starts with an empty mobile, so submit is refused with the mobile
		// check.
		assertEquals(str(R.string.txt_check_mobile), toastOf(forget, R.id.btn_submit));
		type(forget, R.id.txt_mobile, "13912349999");
		// A mobile the server does not know gets no code.
		assertEquals(str(R.string.account_reg_send_code_fail), toastOf(forget, R.id.btnCheckcode));
		type(forget, R.id.txt_mobile, Backend.DEMO_MOBILE);
		assertEquals(str(R.string.account_reg_send_code_success), toastOf(forget, R.id.btnCheckcode));
		// Once a code is sent, the mobile can no longer be changed.
		assertFalse(forget.findViewById(R.id.txt_mobile).isEnabled());
		assertEquals(str(R.string.reset_psw_txt_code_hint), toastOf(forget, R.id.btn_submit));
		String code = Backend.smsCode(Backend.DEMO_MOBILE);
		type(forget, R.id.txt_sms, code);
		type(forget, R.id.txt_pwd, "forgot55");
		type(forget, R.id.txt_pwd2, "forgot56");
		assertEquals(str(R.string.account_reg_psw_inconformity), toastOf(forget, R.id.btn_submit));
		type(forget, R.id.txt_pwd2, "forgot55");
		// This success text, reset_psw_reset_success2, belongs to the forgotten-password mode; the
		// change mode below shows reset_psw_reset_success.
		assertEquals(str(R.string.reset_psw_reset_success2), toastOf(forget, R.id.btn_submit));
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		assertTrue(forget.isFinishing());
		assertFalse(smsWatchedAfter(forgetScreen));

		// the login screen clears the old password; the new one logs in
		shadowOf(login).receiveResult(toForget.intent, Activity.RESULT_OK, null);
		assertEquals("", text(login, R.id.txt_psw));
		type(login, R.id.txt_psw, Backend.DEMO_PASSWORD);
		// The old password is refused after the reset.
		assertEquals("用户名或密码错误", toastOf(login, R.id.btnLogin));
		type(login, R.id.txt_psw, "forgot55");
		assertEquals(str(R.string.account_login_success), toastOf(login, R.id.btnLogin));

		// change password from More: the same screen in its other mode, back to the seeded password
		MainActivity main = SettingJobsTest.mainScreen();
		// SettingJobsTest's helpers open MainActivity and its More screen as the signed-in member.
		MoreActivity more = SettingJobsTest.more(main);
		more.findViewById(R.id.change_password_layout).performClick();
		AccountForgetPswActivity change = open(AccountForgetPswActivity.class, shadowOf(more).getNextStartedActivity()).get();
		assertEquals(str(R.string.change_password), text(change, R.id.txt_Acc_title));
		type(change, R.id.txt_mobile, Backend.DEMO_MOBILE);
		assertEquals(str(R.string.account_reg_send_code_success), toastOf(change, R.id.btnCheckcode));
		type(change, R.id.txt_sms, Backend.smsCode(Backend.DEMO_MOBILE));
		type(change, R.id.txt_pwd, Backend.DEMO_PASSWORD);
		type(change, R.id.txt_pwd2, Backend.DEMO_PASSWORD);
		assertEquals(str(R.string.reset_psw_reset_success), toastOf(change, R.id.btn_submit));
		assertTrue(change.isFinishing());
		// The remember-me store follows the password change.
		assertEquals(Backend.DEMO_PASSWORD, SharePreferenceHelper.GetRememberEntity(change).getPsw());
		// Confirms that the seeded password works again for later tests.
		Backend.signIn(change);
	}

	/** SettingPsw: nothing in the app opens it, so it is started by its intent. */
	@Test
	public void settingPswChangesTheLoginPassword() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		SettingPsw psw = Robolectric.buildActivity(SettingPsw.class).setup().get();
		// The checks run in order: old password, new password, confirmation, then whether the two
		// new passwords match, here differing only in case. Only after all of these does the
		// server judge the old password.
		assertEquals(str(R.string.reset_psw_txt_old_psw_hint), toastOf(psw, R.id.btn_submit));
		type(psw, R.id.txt_oldpsw, "wrong-old");
		assertEquals(str(R.string.reset_psw_txt_psw_hint), toastOf(psw, R.id.btn_submit));
		type(psw, R.id.txt_newpsw, "changed77");
		assertEquals(str(R.string.reset_psw_txt_psw2_hint), toastOf(psw, R.id.btn_submit));
		type(psw, R.id.txt_newpsw2, "Changed77");
		assertEquals(str(R.string.reset_psw_two_psw_inconformity), toastOf(psw, R.id.btn_submit));
		type(psw, R.id.txt_newpsw2, "changed77");
		assertEquals("原密码错误", toastOf(psw, R.id.btn_submit));
		type(psw, R.id.txt_oldpsw, Backend.DEMO_PASSWORD);
		// The toast text is not checked here; the screen finishing marks success.
		toastOf(psw, R.id.btn_submit);
		assertTrue(psw.isFinishing());

		// the new password logs in on the login screen
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.txt_adminname, Backend.DEMO_MOBILE);
		type(login, R.id.txt_psw, "changed77");
		assertEquals(str(R.string.account_login_success), toastOf(login, R.id.btnLogin));

		// back to the seeded password for the other tests of this class
		SettingPsw back = Robolectric.buildActivity(SettingPsw.class).setup().get();
		// Changes the password back with the same screen.
		type(back, R.id.txt_oldpsw, "changed77");
		type(back, R.id.txt_newpsw, Backend.DEMO_PASSWORD);
		type(back, R.id.txt_newpsw2, Backend.DEMO_PASSWORD);
		toastOf(back, R.id.btn_submit);
		assertTrue(back.isFinishing());
	}
}
