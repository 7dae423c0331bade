/*
 * Fetches one promotional message by ID from the backend and builds a single
 * SalesPromotionListResp for a GetOneRecordListener. The request posts msgID to a URL with a token
 * suffix. The asynchronous JSON handler then parses the reply, copies fields from the nested
 * message object, and calls either onFinish or onFailed. Every callback path checks the
 * isInterrupt flag first: when it is set, the listener is not called and the flag is cleared
 * instead, so one interrupt suppresses one result.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MsgExtinfo;
import com.fennonor.app.entity.MsgResp;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class MessagePopularizeService extends BaseService {

	public MessagePopularizeService(Context _context) {
		super(_context);
	}


	public void getMsgInfo(String msgID,
			final GetOneRecordListener<SalesPromotionListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("msgID", msgID);
		String getParamString = "";
		// If fetching the token throws, the error is dropped and the request URL carries no
		// appended token text.
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/bizmessage/getmsginfo" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					// A missing result or reason key makes get throw, which lands in the catch
					// below and reports the JSON-analysis message. result is compared as text, so
					// both numeric 0 and the string "0" count as success.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						SalesPromotionListResp salesPromotionListResp = new SalesPromotionListResp();
						
						// The extra-info object is parsed only when present, not JSON null, and
						// its string form is longer than five characters. An empty object such as
						// {} (two characters) is skipped and msg_extinfo stays unset.
						if(!response.isNull("msg_extinfo")&&response.getString("msg_extinfo").length()>5){
							JSONObject extinfoJson = response.getJSONObject("msg_extinfo");
							Type extinfoType = new TypeToken<MsgExtinfo>() {}.getType();
							MsgExtinfo msgExtinfo = gson.fromJson(extinfoJson.toString(),extinfoType);
							salesPromotionListResp.setMsg_extinfo(msgExtinfo);
						}
						// The same gate applies to Msg. When it passes, the MsgResp fields are
						// copied one by one onto the response object instead of storing the
						// MsgResp itself.
						if(!response.isNull("Msg")&&response.getString("Msg").length()>5){
						    JSONObject msgObject = response.getJSONObject("Msg");
							Type msgType = new TypeToken<MsgResp>() {}.getType();
							MsgResp msgResp = gson.fromJson(msgObject.toString(),msgType);

							salesPromotionListResp.setBid(msgResp.getBid());
							salesPromotionListResp.setImageurl(msgResp.getImageurl());
							salesPromotionListResp.setContent(msgResp.getContent());
							salesPromotionListResp.setTitle(msgResp.getTitle());
							salesPromotionListResp.setCreationtime(msgResp.getCreationtime());
							salesPromotionListResp.setOutlink(msgResp.getOutlink());
							salesPromotionListResp.setIstime(msgResp.getIstime());
							salesPromotionListResp.setSendtime(msgResp.getSendtime());

						}
						if (salesPromotionListResp != null) {
							// When isInterrupt is set, the result is discarded and the flag is
							// reset to false, so the next response is delivered normally.
							if (!isInterrupt && listener != null) {
								listener.onFinish(salesPromotionListResp);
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
					e.printStackTrace();
					// Any parse or type error, including a non-object value under msg_extinfo or
					// Msg, reports the localized json_analysis_wrong text instead of the
					// exception.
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
				// On transport failure, the content string from the HTTP library is passed through
				// unchanged as the failure reason.
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

}
