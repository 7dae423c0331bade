/*
 * Fetches pages of merchant stores from the card server, either the recommended list or a keyword
 * search, and hands them to a GetListListener. Both methods follow the same path: form parameters
 * with the last_id cursor and page size, the FetchToken string appended to a fixed URL, a post
 * through the inherited client, and an asynchronous handler that accepts the reply only when
 * "result" is "0". A successful reply yields the parsed "list" array and the server's "last_id",
 * which the caller sends back for the next page. Every listener call is guarded by the shared
 * isInterrupt flag; when the flag is set, it swallows one reply and clears itself.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardStoreResp;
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

public class CardStoreService extends BaseService {

	public CardStoreService(Context context) {
		super(context);

	}

	/**
	 * 从服务器读取商户列表
	 * 
	 * @param pagesize
	 *            一次读取条目数
	 */
	public void getStoreList(String last_id, String pagesize, final GetListListener<CardStoreResp> listener) {

		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);

		// A token failure is ignored, and the URL is then used without a token.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/bizstore/getrecommendlist";
		String requestUrl = baseUrl + getParamString;

		Log.i("ender", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// getJSONArray throws if "list" is missing or is not an array. That ends
						// in the json_analysis_wrong failure, not in an empty list.
						JSONArray storeJson = response.getJSONArray("list");

						// 获取Last id
						String lastid = response.get("last_id").toString();

						// 解析json数组为list

						Type storeType = new TypeToken<List<CardStoreResp>>() {
						}.getType();

						// TypeToken keeps the element type, so each entry becomes a CardStoreResp.
						List<CardStoreResp> stores = gson.fromJson(storeJson.toString(), storeType);

						if (stores != null) {
							Log.i("ender", lastid);
							if (!isInterrupt && listener != null) {
								Log.i("ender", lastid);
								// Store lists always report "0" as the second onFinish argument;
								// only lastid changes from page to page.
								listener.onFinish(stores, "0", lastid);
							} else {
								isInterrupt = false;
							}

						} else  {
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
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

	/**
	 * 从服务器搜索商户
	 * 
	 * @param pagesize
	 *            一次读取条目数
	 * @param skeys
	 *            搜索关键字
	 */
	public void searchStore(String last_id, String pagesize, String skeys, final GetListListener<CardStoreResp> listener) {

		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		// skeys carries the search keywords. last_id and pagesize page through the matches the
		// same way as in getStoreList.
		params.put("skeys", skeys);
		
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/bizstore/search2";
		String requestUrl = baseUrl + getParamString;

		Log.i("ender", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						JSONArray searchJson = response.getJSONArray("list");

						// 获取Last id
						String lastid = response.get("last_id").toString();

						// 解析json数组为list

						Type searchType = new TypeToken<List<CardStoreResp>>() {
						}.getType();

						List<CardStoreResp> stores = gson.fromJson(searchJson.toString(), searchType);

						
						// A null list is reported as a failure with the server's reason, even
						// though result was "0".
						if (stores != null) {
							
							if (!isInterrupt && listener != null) {
								
								listener.onFinish(stores, "0", lastid);
							} else {
								isInterrupt = false;
							}

						} else  {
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
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				// Transport or HTTP failures pass the library's response text straight to
				// onFailed.
				if (!isInterrupt && listener != null) {
					listener.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

}
