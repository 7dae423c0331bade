/*
 * Shared by the scan tests. Constructing it gives a signed-in MainActivity. capture() runs any
 * host's scan button through a real CaptureActivity and hands the typed code back as the scanner's
 * result. The static helpers open started screens, return their results and confirm dialogs, so a
 * test walks from screen to screen as the system would.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennonor.app.Backend;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A scan as the user makes it: the main screen opens, the seeded member signs in on the login
 * screen it asks for, its centre button opens the scanner, the code is typed there, and the
 * scanner's result goes back to MainActivity.
 */
final class MainScan {
	final MainActivity main;

	MainScan() throws Exception {
		main = SettingJobsTest.mainScreen();
		// The main screen asks for a login at once, so the login must be the first intent it
		// started.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
		// The member is signed in through Backend rather than the login form, and the login's
		// RESULT_OK is then handed to the main screen.
		Backend.signIn(RuntimeEnvironment.getApplication());
		// after the login the main screen registers this install's push id
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		Backend.await(() -> true);
	}

	/** Types code into the scanner opened by the centre button and hands its result to MainActivity. */
	void type(String code) {
		capture(main, main.findViewById(R.id.center), code);
	}

	/** Clicks scanButton of host, types code into the scanner it opens and hands the result back to host. */
	static void capture(Activity host, View scanButton, String code) {
		ShadowActivity shadow = shadowOf(host);
		// Drains the intents started earlier, so the next one read is the scanner's.
		while (shadow.getNextStartedActivity() != null)
			;
		scanButton.performClick();
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		// The scanner's content view holds the code box at child 0 and the button that reports the
		// code at child 1.
		ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(code);
		layout.getChildAt(1).performClick();
		// The scanner's own result code and intent go to the host, matched by the intent that
		// started the scanner.
		shadow.receiveResult(camera, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/**
	 * Scans code; returns what MainActivity then started (null if it started nothing), once it did
	 * or a toast appeared.
	 */
	Intent scan(String code) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		type(code);
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes what it returns, so the intent is stored from inside the
		// wait. If only a toast came, it stays null.
		Backend.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > toasts);
		return started[0];
	}

	/** Opens the screen intent names, as the system would. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands what screen finished with back to the caller that started it with intent. */
	static void returnTo(Activity caller, Intent intent, Activity screen) {
		shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Presses the latest confirmation dialog's positive button. */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
