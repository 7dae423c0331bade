/*
 * Checks push handling by calling JPushReciever.onReceive with the intents the push client sends,
 * against the backend replacement. One test registers this phone's push id. It then checks that a
 * later login and push registration from a second phone, made over plain HTTP, logs this phone out
 * on its next start. The other test sends a custom message and checks its notification, the local
 * broadcast that carries the command's parameter, and the c6 command that forces a logout. Screens
 * are cleared before each test and main screens closed after it.
 */
package com.fennonor.cardtoon.activity;

import static com.fennonor.cardtoon.activity.AccountJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.fennonor.app.Backend;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.DeviceService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Push messages as the push client hands them to JPushReciever, with the main screen open, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Calls start() again for the server instance that stop() is called on.
		BackendServer.start().stop();
	}

	@Before
	public void clearScreens() {
		ScreenManager.getScreenManager().removeAllActivity();
	}

	@After
	public void closeMains() {
		SettingJobsTest.closeMainScreens();
	}

	/**
	 * Builds the intent with the given extra. Only when cmd is non-null does it add the
	 * content-type extra that carries the command, for example "c13|101". It then calls the
	 * receiver directly and idles, so the receiver's posted work has run before the caller checks
	 * anything.
	 */
	private static void push(Context ctx, String action, String key, String value, String cmd) {
		Intent intent = new Intent(action).putExtra(key, value);
		if (cmd != null)
			intent.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, cmd);
		new JPushReciever().onReceive(ctx, intent);
		SettingJobsTest.idle();
	}

	/** Another phone signing in to the same account registers its own push id, as this app does. */
	private static void otherPhoneRegisters(Context ctx, String ours) throws Exception {
		// registerDeviceToken sends whatever is stored under mDeviceID, so that value is swapped
		// to "other-phone" for this one call.
		SharePreferenceHelper.setStringValue(ctx, "mDeviceID", "other-phone");
		// A one-slot array, because the anonymous listener cannot assign a local variable. Either
		// callback sets it, so the wait also ends when registration fails.
		final boolean[] done = new boolean[1];
		new DeviceService(ctx).registerDeviceToken(new com.fennonor.app.wcf.listener.PostRecordResponseListener() {
			@Override
			public void onFinish(String s) {
				done[0] = true;
			}

			@Override
			public void onFailed(String s) {
				done[0] = true;
			}
		});
		Backend.await(() -> done[0]);
		// Puts back the caller's id; the test passes null here.
		SharePreferenceHelper.setStringValue(ctx, "mDeviceID", ours);
	}

	@Test
	public void registrationIdRegistersTheDeviceAndAnotherPhonesLoginLogsThisOneOut() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn(ctx);
		MainActivity main = SettingJobsTest.mainScreen();
		// Registering another id first means the push registration below is what makes this
		// phone's id the latest one on the server.
		otherPhoneRegisters(ctx, null);

		String regId = JPushInterface.getRegistrationID(ctx);
		assertFalse(regId.isEmpty());
		// The registration-id push stores the id under mDeviceID.
		push(ctx, JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, regId, null);
		assertEquals(regId, SharePreferenceHelper.getStringValue(ctx, "mDeviceID"));
		SettingJobsTest.settle(10);

		// back from the background: this phone holds the latest registration, so it stays logged in
		main.shouldDoubleCheckValid = true;
		ShadowToast.reset();
		main.backendBecomeActive();
		SettingJobsTest.settle(40);
		assertTrue(SharePreferenceHelper.IsLogin(ctx));

		// a second phone logs in to the account, which ends this phone's session, and registers its push id:
		// started again, this phone hears of it from checktoken and asks for a login
		JSONObject other = post("user/login", "", "userName=" + Backend.DEMO_MOBILE + "&pwd=" + Backend.DEMO_PASSWORD).getJSONObject("user");
		post("pushtoken/regtoken", "?token=" + other.getString("access_token"), "objid=" + other.getString("cid") + "&pushtoken=second-phone");
		// A new main screen runs the token check on start; the test polls until that check has
		// cleared the login.
		MainActivity again = SettingJobsTest.mainScreen();
		Backend.await(() -> !SharePreferenceHelper.IsLogin(ctx));
		assertEquals(str(R.string.check_device_repeat_login), ShadowToast.getTextOfLatestToast());
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** A call on the backend over HTTP, as another phone makes it; its answer must succeed. */
	private static JSONObject post(String path, String query, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/v1/" + path + query).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals("0", answer.getString("result"));
		return answer;
	}

	@Test
	public void customMessageNotifiesOpensSplashAndBroadcastsItsCommand() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<Intent> got = new ArrayList<Intent>();
		// Catches what the receiver broadcasts locally for the c13 command so the parameter can be
		// checked.
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("com.fennonor.cardtoon.notice.ACTION_C13"));

		push(ctx, JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "您收到一张优惠券", "c13|101");
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with the message text as its tag and id 1. Its content
		// intent must open SplashActivity.
		Notification n = shadowOf(nm).getNotification("您收到一张优惠券", 1);
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, got.size());
		// The broadcast's cardid is the part after the bar in "c13|101".
		assertEquals("101", got.get(0).getStringExtra("cardid"));

		// a command with an empty parameter still notifies and broadcasts
		push(ctx, JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "优惠券已更新", "c13|");
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(nm).getNotification("优惠券已更新", 1).contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, got.size());
		// With nothing after the bar, cardid is the empty string, not null.
		assertEquals("", got.get(1).getStringExtra("cardid"));

		// c6, the forced logout: the main screen clears the account and asks for a login
		Backend.signIn(ctx);
		MainActivity main = SettingJobsTest.mainScreen();
		// Drains the login screen the main screen may have started already, so the check below
		// sees only the one c6 starts.
		shadowOf(main).getNextStartedActivityForResult();
		push(ctx, JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "您的账号已在其他设备登录", "c6");
		assertFalse(SharePreferenceHelper.IsLogin(ctx));
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
