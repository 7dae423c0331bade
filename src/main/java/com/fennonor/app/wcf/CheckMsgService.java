/*
 * Posts to two message-check endpoints with the session token appended to the URL, and reports the
 * outcome to a PostRecordResponseListener. checkMsg reads a per-card map from the response and
 * hands each card's sixteen counters to the shared BadgeHelper before it notifies the listener.
 * checkMsgUpdate only sends the supplied msgs string. Both read the response the same way: a
 * result of "0" goes to onFinish, any other result passes the server's reason to onFailed, and a
 * parse error or network failure also goes to onFailed. When isInterrupt is set or no listener is
 * given, the callback is skipped and isInterrupt is cleared, so each interruption suppresses
 * exactly one callback.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.helper.BadgeHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMsgService extends BaseService {

	public static boolean isNotMainActivityDownload = false; 

	public CheckMsgService(Context context) {
		super(context);
	}

	/**
	 * Sends a POST with no form fields. If fetching the token throws, the empty string is kept and
	 * the bare URL is posted.
	 */
	public void checkMsg(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String checkMsgUrl = "https://api.service.example/v1/bizmessage/checkmsg";
		Log.i("ender", checkMsgUrl);
		// The token is joined directly onto the path; no separator is added here.
		client.post(checkMsgUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					// get throws if "result" or "reason" is absent, which lands in the catch below
					// and reports a parse error instead of a server reason.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// A missing or non-object "msgs" also throws into the catch, so no badge
						// is updated and the listener gets onFailed even though result was "0".
						JSONObject cardList = response.getJSONObject("msgs");
						// Badges are updated before the listener runs, so onFinish sees the new
						// counts.
						afterCheckMsg(cardList);
						if (!isInterrupt && listener != null) {
							listener.onFinish(reason);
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
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	/**
	 * Each key of the map is a card id. Its value is read as a string and re-parsed, so either a
	 * nested object or a JSON-encoded string works. For example, {"42":{"c1":3,...,"c16":0}}
	 * yields one CheckMsgResp for card "42" with c1 = 3.
	 */
	private void afterCheckMsg(JSONObject cardList) {
		Iterator<String> cardidIterator = cardList.keys();
		while (cardidIterator.hasNext()) {
			String cardid = cardidIterator.next();
			CheckMsgResp checkMsgResp = new CheckMsgResp();
			checkMsgResp.setCardid(cardid);
			try {
				JSONObject msgJson = new JSONObject(cardList.getString(cardid));
				checkMsgResp.setC1(msgJson.getInt("c1"));
				checkMsgResp.setC2(msgJson.getInt("c2"));
				checkMsgResp.setC3(msgJson.getInt("c3"));
				checkMsgResp.setC4(msgJson.getInt("c4"));
				checkMsgResp.setC5(msgJson.getInt("c5"));
				checkMsgResp.setC6(msgJson.getInt("c6"));
				checkMsgResp.setC7(msgJson.getInt("c7"));
				checkMsgResp.setC8(msgJson.getInt("c8"));
				checkMsgResp.setC9(msgJson.getInt("c9"));
				checkMsgResp.setC10(msgJson.getInt("c10"));
				checkMsgResp.setC11(msgJson.getInt("c11"));
				checkMsgResp.setC12(msgJson.getInt("c12"));
				checkMsgResp.setC13(msgJson.getInt("c13"));
				checkMsgResp.setC14(msgJson.getInt("c14"));
				checkMsgResp.setC15(msgJson.getInt("c15"));
				checkMsgResp.setC16(msgJson.getInt("c16"));
			} catch (JSONException e) {
				Log.e("CheckMsgService", "JSONException:" + e.toString());
			}
			// This runs for every card, even after a parse failure, so a partially filled response
			// still reaches the badge.
			BadgeHelper.getBadgeHelper().updateBadge(cardid, checkMsgResp);				
		}
	}

	/**
	 * Posts the caller's msgs string as the single form field "msgs". The response is only checked
	 * for result and reason; nothing is parsed into badges.
	 */
	public void checkMsgUpdate(String msgs, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("msgs", msgs);
		Log.i("msgs", msgs);
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String checkMsgUrl = "https://api.service.example/v1/bizmessage/checkmsgupdate";
		Log.i("CHECK_MSG_UPDATE_URL", checkMsgUrl);
		client.post(checkMsgUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(reason);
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
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
