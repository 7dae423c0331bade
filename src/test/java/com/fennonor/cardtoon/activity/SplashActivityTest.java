package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the first run opens the intro, every later run the main screen; the splash closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensIntroThenLaterRunsOpenMain() {
		Intent next = startSplash();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

		// The intro marks itself as shown when it opens, so the next start goes to the main screen.
		Robolectric.buildActivity(IntroActivity.class, next).setup();
		assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
	}
}
