/*
 * Sends a user's choice for one event, given as id plus is_join, to the remote service with a
 * token suffix and reports the outcome through a PostRecordResponseListener. A result of "0"
 * yields a localized submit-success message. Any other result passes the server's reason, while
 * parse or transport failures give the parse-error string or the raw content. A set isInterrupt
 * flag suppresses the listener for the next callback and is then cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * <p/>
 * 业务逻辑 - EventService <br/>
 */
public class EventService extends BaseService {

	public EventService(Context context) {
		super(context);
	}

	/** 添加活动选择信息 */
	public void sendEvent(String id, String is_join,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("is_join", is_join);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/events/selected"
				+ getParamString;
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The response is logged at error level here, unlike the info-level log of the
				// request address.
				Log.e("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// onFinish receives only a localized message; no field from the
							// response body is passed on.
							listener.onFinish(context
									.getResources()
									.getString(
											R.string.event_activity_submit_success));
						} else {
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isInterrupt && listener != null) {
					// Transport failures forward the library's raw content string, not a localized
					// network-error message.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

}
