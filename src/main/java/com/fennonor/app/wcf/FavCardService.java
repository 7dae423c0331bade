/*
 * Wraps the favourite-card HTTP endpoints: fetching a page of favourite cards, adding a card and
 * removing a card. Each method builds POST form parameters, appends the result of
 * TokenHelper.FetchToken to a fixed URL, and posts through the inherited client. The JSON reply
 * comes back asynchronously to a handler that checks "result" and reports to the caller's
 * listener. Every callback consults the inherited isInterrupt flag: while it is set, the listener
 * is skipped and the flag is cleared, so one set flag swallows exactly one callback.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavCardService extends BaseService {
	public FavCardService(Context context) {
		super(context);
	}

	/**
	 * Requests one page of favourites, using the last_datetime and last_id cursor from the
	 * previous page and a page size in limits; it returns at once and the outcome arrives later on
	 * the listener.
	 */
	public void getFavCardList(final String last_datetime,
			final String last_id, final String limits,
			final GetListListener<CardListResp> listener) {

		RequestParams params = new RequestParams();

		params.put("last_datetime", last_datetime);
		params.put("last_id", last_id);
		params.put("limits", limits);

		// Starts empty so that a failing FetchToken still yields a request, sent with no suffix,
		// rather than an exception from this method.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		// The log line cuts the suffix back off by length; with a 6-character token suffix, a
		// 60-character URL is logged as its first 54 characters.
		String requestUrl = "https://api.cardapp.example/v1/favcard/getfavlist2" + getParamString;
		// log the address without the token suffix
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					// Both keys are read before the branch, so a reply lacking "reason" fails with
					// a JSONException even when result is 0, and ends in the json_analysis_wrong
					// message.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Compares the text form, so a numeric 0 and the string "0" both count as
					// success; any other value reports the server's reason.
					if (result.equalsIgnoreCase("0")) {
						JSONArray entityJson = response
								.getJSONArray("CardList");
						String lastid = response.get("last_id").toString();
						String lasttime = response.get("last_datetime")
								.toString();
						// The anonymous TypeToken subclass keeps the List<CardListResp> element
						// type, which Gson needs to build CardListResp objects instead of generic
						// maps.
						Type entityType = new TypeToken<List<CardListResp>>() {
						}.getType();
						List<CardListResp> lists = gson.fromJson(
								entityJson.toString(), entityType);
						if (lists != null) {
							Log.i("ender", lastid);

							// A set isInterrupt drops this result and clears the flag, so the next
							// request's callback is delivered normally.
							if (!isInterrupt && listener != null) {
								Log.i("ender", lastid);
								// The listener gets the list, then the time, then the id, which
								// are the cursor values to pass back as last_datetime and last_id
								// for the next page.
								listener.onFinish(lists, lasttime, lastid);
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
					// This catch also covers exceptions thrown inside listener.onFinish, which
					// then reach the caller as a second, onFailed callback.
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
					// On transport or HTTP failure the listener receives the raw response text,
					// not a "reason" from JSON.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

	// 添加收藏
	public void addCard(final String cardId, final String cardType,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		params.put("cardId", cardId);
		params.put("cardType", cardType);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		String requestUrl = "https://api.cardapp.example/v1/favcard/addfav" + getParamString;
		// log the address without the token suffix
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// The success text comes from the app's string resources; the server's
							// reason is only shown on failure.
							listener.onFinish(context.getResources().getString(
									R.string.laugh_add_fav_card_success));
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
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

	// 删除收藏
	public void removeCard(final String cardId, final String cardType,
			final PostRecordResponseListener listener) {
		// Mirrors addCard step for step; only the endpoint and the success message differ.
		RequestParams params = new RequestParams();

		params.put("cardId", cardId);
		params.put("cardType", cardType);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		String requestUrl = "https://api.cardapp.example/v1/favcard/removefav" + getParamString;
		// log the address without the token suffix
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(
									R.string.laugh_remove_fav_card_success));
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
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});
	}
}
