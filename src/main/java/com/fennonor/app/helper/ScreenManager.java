/*
 * Keeps a process-wide stack of activities, reached through a lazily made singleton. It is used to
 * find the top screen and to finish many screens at once.
 */
package com.fennonor.app.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities in the order they were opened; the last one is on top.
 * "remove" only stops tracking an activity; "pop" finishes it.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removing first keeps each activity listed once, so pushing one that is already tracked
		// moves it to the top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * The most recently opened tracked activity, or null when none is tracked.
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.get(activityStack.size() - 1);
	}

	public boolean hasActivity() {
		return !activityStack.isEmpty();
	}

	public void removeAllActivity() {
		activityStack.clear();
	}

	/**
	 * Finishes every tracked activity except those of the given class, which stay tracked.
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Loops over a copy because removing from the list during a for-each over it would throw
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Only an exact class match survives: a subclass of cls is finished, and a null cls
			// finishes everything.
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
