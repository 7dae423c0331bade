/*
 * Drives the mobile-change flow end to end on Robolectric activities. It signs in with the demo
 * account, opens the profile screen and starts the change screen for a result. It then walks the
 * change screen's checks in order until the right SMS code and password succeed. Finally it hands
 * the result back to the profile screen and signs in with the new mobile. The seeded member's
 * login stays changed on the backend replacement for anything run after it, and the screen helpers
 * come from AccountJobsTest.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.open;
import static com.fennonor.cardtoon.activity.AccountJobsTest.smsWatchedAfter;
import static com.fennonor.cardtoon.activity.AccountJobsTest.str;
import static com.fennonor.cardtoon.activity.AccountJobsTest.text;
import static com.fennonor.cardtoon.activity.AccountJobsTest.toastOf;
import static com.fennonor.cardtoon.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.fennonor.app.Backend;
import com.fennonor.app.helper.ScreenManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** Changing the account's mobile from the profile screen, against the backend replacement (its own class: the seeded member's mobile changes). */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileJobTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		BackendServer.start().stop();
	}

	@Test
	public void changesTheMobileWithAnSmsCodeAndTheLoginPassword() throws Exception {
		// Empties the activity stack kept by ScreenManager, so screens left over from earlier
		// tests don't take part in this flow.
		ScreenManager.getScreenManager().removeAllActivity();
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.txt_adminname, Backend.DEMO_MOBILE);
		type(login, R.id.txt_psw, Backend.DEMO_PASSWORD);
		assertEquals(str(R.string.account_login_success), toastOf(login, R.id.btnLogin));

		SettingInfo info = Robolectric.buildActivity(SettingInfo.class).setup().get();
		// btnModify starts hidden. btn_submit is tapped before it, so the modify click happens
		// only after that step.
		assertEquals(View.GONE, info.findViewById(R.id.btnModify).getVisibility());
		info.findViewById(R.id.btn_submit).performClick();
		info.findViewById(R.id.btnModify).performClick();
		// The change screen is started for a result. This same request intent is handed back to
		// receiveResult later, so the profile screen can match the result to its request.
		ShadowActivity.IntentForResult toChange = shadowOf(info).getNextStartedActivityForResult();
		ActivityController<AccountChangeMobileActivity> changeScreen = open(AccountChangeMobileActivity.class, toChange.intent);
		AccountChangeMobileActivity change = changeScreen.get();

		type(change, R.id.txt_mobile, "139123");
		// Each toast pins one check in order: a mobile that is too short, one the backend already
		// has registered, then a free one that gets a code sent and locks the field.
		assertEquals(str(R.string.txt_check_mobile), toastOf(change, R.id.btnCheckcode));
		type(change, R.id.txt_mobile, "13800000009");
		assertEquals(str(R.string.account_reg_mobile_registered), toastOf(change, R.id.btnCheckcode));
		String mobile = "13912340055";
		type(change, R.id.txt_mobile, mobile);
		assertEquals(str(R.string.account_reg_send_code_success), toastOf(change, R.id.btnCheckcode));
		assertFalse(change.findViewById(R.id.txt_mobile).isEnabled());

		assertEquals(str(R.string.txt_check_code), toastOf(change, R.id.btn_submit));
		String code = Backend.smsCode(mobile);
		// Types a six-digit code that is sure to differ from the one the backend issued, whatever
		// that code is. The later refusal then comes from the code check, not from an empty field.
		type(change, R.id.txt_sms, code.equals("000000") ? "111111" : "000000");
		assertEquals(str(R.string.account_login_psw_hint), toastOf(change, R.id.btn_submit));
		type(change, R.id.txt_psw, "not-the-password");
		assertEquals(str(R.string.account_change_mobile_wrong_psw_remind), toastOf(change, R.id.btn_submit));
		type(change, R.id.txt_psw, Backend.DEMO_PASSWORD);
		// With the right password, only the code is still wrong, and the server's own refusal text
		// is shown.
		assertEquals("验证码错误", toastOf(change, R.id.btn_submit));
		type(change, R.id.txt_sms, code);
		toastOf(change, R.id.btn_submit);
		assertTrue(change.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// Once the change succeeds, the closed screen must no longer be watching for incoming SMS.
		assertFalse(smsWatchedAfter(changeScreen));

		// the profile shows the new mobile, which is now the login
		shadowOf(info).receiveResult(toChange.intent, Activity.RESULT_OK, null);
		// The profile screen takes the OK result and shows the new mobile without being rebuilt.
		assertEquals(mobile, text(info, R.id.txt_mobile));
		AccountLoginActivity next = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(next, R.id.txt_adminname, mobile);
		type(next, R.id.txt_psw, Backend.DEMO_PASSWORD);
		assertEquals(str(R.string.account_login_success), toastOf(next, R.id.btnLogin));
	}
}
