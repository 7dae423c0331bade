/*
 * Loads card templates from the card server, either as a plain paged list or as a keyword search,
 * and passes them to a GetListListener. Paging uses a pair of cursors, last_datetime and last_id,
 * plus a "limits" count. All of these are sent as form parameters to a fixed URL with the
 * FetchToken string appended. Replies are handled asynchronously: "result" equal to "0" means
 * success and the templates come from the "data" array, while anything else goes to onFailed with
 * the server's "reason". As in the other services, the inherited isInterrupt flag swallows one
 * listener call when set and then clears itself.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardTemplateResp;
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

public class CardTemplateService extends BaseService {

	public CardTemplateService(Context context) {
		super(context);

	}

	/**
	 * 从服务器读取卡包列表
	 */
	public void getTempalteList(String last_datetime, String last_id, String limits,
			final GetListListener<CardTemplateResp> onRecordListioner) {
		RequestParams params = new RequestParams();
		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);

		// Any exception from FetchToken is ignored, so the request is then sent without a token.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/cardtemplate/lists";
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
						// Templates sit under "data", not under "list" as in the store and
						// appointment replies.
						JSONArray templateJson = response.getJSONArray("data");

						// 获取Last id
						String lastid = response.get("last_id").toString();
						// The list reply also carries last_datetime. It is passed back as the
						// second onFinish argument so the caller can send both cursors with the
						// next page.
						String lasttime = response.get("last_datetime").toString();

						// 解析json数组为list

						Type templateType = new TypeToken<List<CardTemplateResp>>() {
						}.getType();

						// TypeToken keeps the element type, so each entry becomes a
						// CardTemplateResp.
						List<CardTemplateResp> templateResps = gson.fromJson(templateJson.toString(), templateType);

						if (templateResps != null) {
							Log.i("ender", lastid);
							if (!isInterrupt && onRecordListioner != null) {
								Log.i("ender", lastid);
								onRecordListioner.onFinish(templateResps, lasttime, lastid);
							} else {
								isInterrupt = false;
							}

						} else  {
							if (!isInterrupt && onRecordListioner != null) {
								onRecordListioner.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}

					} else {
						if (!isInterrupt && onRecordListioner != null) {
							onRecordListioner.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception e) {
					if (!isInterrupt && onRecordListioner != null) {
						// Any parse exception, including a missing key, becomes the localized
						// json_analysis_wrong message.
						onRecordListioner.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && onRecordListioner != null) {
					onRecordListioner.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

	/**
	 * 服务器搜索卡包
	 */
	public void searchTempalte(String last_datetime, String last_id, String limits, String skeys,
			final GetListListener<CardTemplateResp> onRecordListioner) {

		RequestParams params = new RequestParams();

		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);
		// Search takes the same cursors and count as getTempalteList, with skeys holding the
		// keywords.
		params.put("skeys", skeys);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/cardtemplate/search";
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
						JSONArray templateJson = response.getJSONArray("data");

						// 获取Last id
						String lastid = response.get("last_id").toString();

						// 解析json数组为list

						Type templateType = new TypeToken<List<CardTemplateResp>>() {
						}.getType();

						List<CardTemplateResp> templateResps = gson.fromJson(templateJson.toString(), templateType);

						if (templateResps != null) {
							Log.i("ender", lastid);
							if (!isInterrupt && onRecordListioner != null) {
								Log.i("ender", lastid);
								// Unlike the list call, search does not read last_datetime and
								// always passes "0" as the second argument. A caller that reuses
								// that value as its time cursor will send "0" with the next page.
								onRecordListioner.onFinish(templateResps, "0", lastid);
							} else {
								isInterrupt = false;
							}

						} else  {
							if (!isInterrupt && onRecordListioner != null) {
								onRecordListioner.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}

					} else {
						if (!isInterrupt && onRecordListioner != null) {
							onRecordListioner.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}

				} catch (Exception e) {
					if (!isInterrupt && onRecordListioner != null) {
						onRecordListioner.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && onRecordListioner != null) {
					onRecordListioner.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}
}
