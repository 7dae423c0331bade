/*
 * Base for the network services. It holds the context, a Gson, and an AsyncHttpClient subclass
 * that records every request's response handler before sending it. cancel() only raises
 * isInterrupt, which subclasses read.
 */
package com.fennonor.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.List;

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
	/**
	 * The handlers of the requests sent. loopj 1.4.4 passes an answer to the main thread through a
	 * weak reference to its handler, so a garbage collection before the answer is handled would
	 * drop it; the service keeps them.
	 */
	private final List<ResponseHandlerInterface> handlers = new ArrayList<ResponseHandlerInterface>();

	public BaseService(Context context) {
		this.context = context;
		// Every request sent through client passes through sendRequest, so subclasses have their
		// handlers kept without any extra step.
		this.client = new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// The handler is recorded before the request goes out, so it is held even if the
				// answer comes back at once.
				handlers.add(responseHandler);
				return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
			}
		};
		this.gson = new Gson();
	}

	/**
	 * Keeps the pending request's result from reaching the screen. The request itself runs on;
	 * its handler sees isInterrupt and drops the callback.
	 */
	public void cancel() {
		// Only the flag changes; the client is not asked to abort anything.
		isInterrupt = true;
	}
}
