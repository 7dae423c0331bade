package com.fennonor.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Shared state of the services: one loopj client per service, a Gson, and the interrupt flag
 * that every response handler checks before it calls its listener.
 */
public class BaseService {

	protected Context context;
	protected AsyncHttpClient client;
	protected Gson gson;
	/**
	 * Set by cancel(). The next response handler skips its listener and clears the flag, so one
	 * cancel drops exactly one pending callback.
	 */
	protected boolean isInterrupt = false;

	public BaseService(Context context) {
		this.context = context;
		this.client = new AsyncHttpClient();
		this.gson = new Gson();
	}

	/**
	 * Keeps the pending request's result from reaching the screen. The request itself runs on;
	 * its handler sees isInterrupt and drops the callback.
	 */
	public void cancel() {
		isInterrupt = true;
	}
}
