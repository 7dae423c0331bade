/*
 * Loads a page of messages from the backend, sending the cursor values last_id and last_datetime
 * plus a limits count, and hands the parsed list to a GetListListener. The JSON handler reads the
 * data array into MsgResp objects with Gson and returns the server's new cursor values along with
 * it. Non-zero result codes, parse errors and transport failures all go to onFailed, each gated by
 * the isInterrupt flag.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MsgResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends BaseService {

	public MessageService(Context _context) {
		super(_context);
	}

	public void getHardMsgList(final String last_id, String last_datetime,
			String limits, final GetListListener<MsgResp> listener) {
		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("last_datetime", last_datetime);
		params.put("limits", limits);
		String getParamString = "";
		try {
			// A failing token fetch is ignored; the request is still sent, just without the token
			// suffix.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/bizmessage/gettemponlinelistmsg" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						
						// On success, data, last_id and last_datetime are all required. If any of
						// them is missing, the call throws and reports the JSON-analysis message
						// instead of a partial list.
						JSONArray msgJson = response.getJSONArray("data");
						String lastid = response.get("last_id").toString();
						String lasttime = response.get("last_datetime").toString();
						Type msgType = new TypeToken<List<MsgResp>>() {
						}.getType();
						List<MsgResp> msgs = gson.fromJson(msgJson.toString(),
								msgType);
						if (msgs != null) {
							if (!isInterrupt && listener != null) {
								// The listener receives the time cursor before the id cursor,
								// which is the reverse of this method's parameter order.
								listener.onFinish(msgs, lasttime, lastid);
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
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// The exception itself is not logged; only the localized json_analysis_wrong
					// text reaches the listener.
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
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
