/*
 * Sends a shop id, a vote id and a list of item ids, then reports the returned vote items together
 * with the vote info. It follows the same flow as the other services: the token suffix from
 * TokenHelper is appended to the endpoint, the inherited client posts the form, and the inherited
 * isInterrupt flag gates every listener callback. When that flag is set, one result is dropped and
 * the flag resets itself.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.VoteInfo;
import com.fennonor.app.entity.VoteItem;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteService extends BaseService {

	public VoteService(Context context) {
		super(context);
	}

	public void getVoteList(String bid,String vote_id,List<String> item_id,final GetTwoRecordListener<List<VoteItem>,VoteInfo> listener){
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("vote_id", vote_id);
		// The id list is sent as one form field holding its Gson JSON text. For example, ids "3"
		// and "7" become ["3","7"].
		params.put("item_id", gson.toJson(item_id));
		String getParamString = "";
		try{
			// If fetching the token throws, the request still goes out to the bare endpoint URL.
			getParamString = TokenHelper.FetchToken(context);
		}catch(Exception ex){
			
		}
		String requestUrl = "https://api.membercard.example/v1/vote/checked" + getParamString;
		Log.i("service", requestUrl);
		client.post(requestUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						// "vote_item" must be a JSON array and "info" an object. A missing or
						// mistyped key throws into the catch and reports json_analysis_wrong.
						Type itemType = new TypeToken<List<VoteItem>>(){}.getType();
						JSONArray itemJson = response.getJSONArray("vote_item");
						List<VoteItem> lists = gson.fromJson(itemJson.toString(), itemType);
						Type infoType = new TypeToken<VoteInfo>(){}.getType();
						JSONObject infoJson = response.getJSONObject("info");
						VoteInfo info = gson.fromJson(infoJson.toString(), infoType);
						Log.e("info", infoJson.toString());
						// A null list or null info despite a result of "0" reports the server's
						// reason instead of calling onFinish.
						if (lists == null || info == null){
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								// The order (lists, info) matches the listener's type parameters:
								// List<VoteItem> first, then VoteInfo.
								listener.onFinish(lists,info);
							} else {
								isInterrupt = false;
							}
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex){
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					// Transport and HTTP errors pass the library's content string straight to
					// onFailed.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			} 
		});
	}
}
