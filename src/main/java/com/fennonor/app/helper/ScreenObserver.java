/*
 * Registers one runtime BroadcastReceiver for the screen-on and screen-off broadcasts and forwards
 * each to the current listener. The receiver lives from the first request until stop.
 */
package com.fennonor.app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off, from requestScreenStateUpdate until
 * stopScreenStateUpdate.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateListener screenStateListener;
	private BroadcastReceiver screenReceiver;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		screenStateListener = listener;
		// A repeated request only swaps the listener, so the receiver is never registered twice.
		if (screenReceiver != null) {
			return;
		}
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (screenStateListener == null) {
					return;
				}
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					screenStateListener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					screenStateListener.onScreenOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on/off broadcasts reach only receivers registered in code, not ones declared in
		// the manifest.
		context.registerReceiver(screenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (screenReceiver != null) {
			// Unregistering on the same context before it is destroyed avoids a leaked-receiver
			// error. Nulling the field makes a second stop do nothing.
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		screenStateListener = null;
	}
}
