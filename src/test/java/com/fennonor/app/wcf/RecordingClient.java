/*
 * Records each post in three lists indexed by post order and never sends it. answer(i) then
 * delivers an HTTP 200 body to the i-th post's handler and drains the main looper until the test's
 * condition holds.
 */
package com.fennonor.app.wcf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test transport put in a service's client field: it keeps each post instead of sending it, and
 * the test answers a post through loopj's own handler, as a server's reply would arrive.
 */
class RecordingClient extends AsyncHttpClient {

	final List<String> urls = new ArrayList<String>();
	final List<RequestParams> params = new ArrayList<RequestParams>();
	final List<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

	@Override
	public RequestHandle post(String url, RequestParams requestParams, ResponseHandlerInterface handler) {
		urls.add(url);
		params.add(requestParams);
		// The cast requires the services to pass an AsyncHttpResponseHandler, which answer needs
		// for sendSuccessMessage.
		handlers.add((AsyncHttpResponseHandler) handler);
		return null;
	}

	/** Answers post number i with HTTP 200 and this body; runs the main looper until done holds. */
	void answer(int i, String body, Callable<Boolean> done) throws Exception {
		handlers.get(i).sendSuccessMessage(200, null, body.getBytes(StandardCharsets.UTF_8));
		// Runs at most 300 rounds of 10 ms. Unlike Backend.await, it returns silently when done
		// never holds, and the test's own assertions then decide.
		for (int round = 0; round < 300 && !done.call(); round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
