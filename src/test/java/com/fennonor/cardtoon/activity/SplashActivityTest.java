/*
 * Robolectric tests of start-up: the splash screen, the three-page intro and the main screen's
 * first state. Each test builds screens itself and follows them through the intents they start,
 * advancing looper time by hand where the splash waits. The first test relies on Robolectric
 * giving every test fresh app data, so its first start is a first run, while the intro's mark
 * carries over to the second start within that test. The main-screen test opens and closes its
 * screens through SettingJobsTest's helpers.
 */
package com.fennonor.cardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.fennonor.app.helper.ScreenManager;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the first run opens the intro, every later run the main screen; the splash closes.
 * The intro's last page or its skip button opens the main screen, which asks for a login at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper by three seconds so the splash's delayed move runs; a splash
		// that waited longer would fail the finishing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		// The screen the splash opened, intro or main.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensIntroThenLaterRunsOpenMain() {
		Intent next = startSplash();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

		// The intro marks itself as shown when it opens, so the next start goes to the main screen.
		Robolectric.buildActivity(IntroActivity.class, next).setup();
		// Same app data within the test, so this start sees the mark the intro left.
		assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void introsLastPageOrSkipOpensMain() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		View skip = intro.findViewById(R.id.btn_skip);
		// Three pages, with skip hidden on the first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, skip.getVisibility());

		pager.setCurrentItem(1);
		// A tap on a page that isn't the last opens nothing.
		intro.findViewById(R.id.layout).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// On the last page the same tap opens the main screen and closes the intro.
		intro.findViewById(R.id.layout).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// performClick runs the listener even while the button is GONE, so skip works here from
		// the first page without paging.
		again.findViewById(R.id.btn_skip).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void mainShowsItsTabsAndAsksForLoginAtOnce() {
		ScreenManager.getScreenManager().removeAllActivity();
		MainActivity main = SettingJobsTest.mainScreen();
		// The login is started for a result as soon as the main screen is up, before anything is
		// tapped.
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		TabHost tabs = main.getTabHost();
		// Tabs are found by tag, tab followed by the tab's label string, and each one's content is
		// an intent for its screen.
		assertEquals(LaughCardActivitiy.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("tab" + main.getString(R.string.main_laugh))).getContentAsIntent().getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("tab" + main.getString(R.string.main_setting))).getContentAsIntent().getComponent().getClassName());
		// A third tab carries the bare tag.
		assertTrue(shadowOf(tabs).getSpecByTag("tab") != null);
		// The center button opens the zxing scanner.
		main.findViewById(R.id.center).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Paired with mainScreen above.
		SettingJobsTest.closeMainScreens();
	}
}
