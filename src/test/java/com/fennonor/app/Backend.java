/*
 * Lets tests wait for the app's asynchronous calls and sign members in. await drains the main
 * looper until a condition holds. signIn calls AccountService.Login with a listener that records
 * the outcome, waits on that record and then asserts success. smsCode asks the running
 * BackendServer for the last code it issued to a mobile.
 */
package com.fennonor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * For tests that run a job against the backend replacement: start it in @BeforeClass and stop it
 * in @AfterClass (each class gets the seed data afresh), wait for loopj's answers on the main
 * looper, and sign a member in through the app's own AccountService.
 */
public final class Backend {

	/** The member seeded in stubs/server/seed.json. */
	public static final String DEMO_MOBILE = "13800000001";
	public static final String DEMO_PASSWORD = "demo1234";

	private Backend() {
	}

	/** Runs the main looper, with short sleeps, until done answers true; fails after about ten seconds. */
	public static void await(Callable<Boolean> done) throws Exception {
		// 400 rounds with a 25 ms sleep each make the ten seconds. The condition is tested after
		// each drain, so an answer already queued is seen in the first round.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		assertTrue("no answer from the backend", false);
	}

	/** Logs the seeded member in as the login screen does; the token and account are stored. */
	public static void signIn(Context ctx) throws Exception {
		signIn(ctx, DEMO_MOBILE, DEMO_PASSWORD);
	}

	/** Logs another member of seed.json in the same way. */
	public static void signIn(Context ctx, String mobile, String password) throws Exception {
		// Stays null until the listener runs. It then holds "ok" on success or the failure text,
		// which becomes the assertion message.
		final String[] answer = new String[1];
		new AccountService(ctx).Login(mobile, password, new PostRecordResponseListener() {
			@Override
			public void onFinish(String s) {
				answer[0] = "ok";
			}

			@Override
			public void onFailed(String s) {
				answer[0] = s;
			}
		});
		await(() -> answer[0] != null);
		assertTrue(answer[0], "ok".equals(answer[0]));
	}

	/** The code the server "sent" by SMS to mobile (its console is the SMS stand-in). */
	public static String smsCode(String mobile) throws Exception {
		return BackendServer.start().lastSmsCode(mobile);
	}
}
