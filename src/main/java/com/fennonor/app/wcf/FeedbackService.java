/*
 * Calls the feedback endpoints: paging through feedback for a bid, submitting new feedback, and
 * loading one feedback entry for the message center. Each method posts form parameters to a fixed
 * URL with the result of TokenHelper.FetchToken appended, then parses the asynchronous JSON reply
 * in a handler. A "result" of 0 leads to onFinish on the listener; anything else, or a parse
 * error, leads to onFailed. The inherited isInterrupt flag suppresses one callback and is reset
 * when it does so.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackService extends BaseService {
	public FeedbackService(Context context) {
		super(context);
	}

	/**
	 * Pages by last_id alone; pagesize caps the page and bid selects whose feedback is listed.
	 */
	public void getFeedbackList(final String last_id, final String pagesize,
			final String bid, final GetListListener<FeedbackResp> listener) {

		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("bid", bid);
		// If FetchToken throws, the suffix stays empty and the request is still sent.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		String requestUrl = "https://api.cardapp.example/v1/feedback/getlistbybid" + getParamString;
		// log the address without the token suffix
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				Log.i("ender.....", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// This endpoint returns its rows under "list", not "CardList", and sends
						// no time cursor.
						JSONArray feedJson = response.getJSONArray("list");
						String lastid = response.get("last_id").toString();
						Type feedtype = new TypeToken<List<FeedbackResp>>() {
						}.getType();
						List<FeedbackResp> feedbacks = gson.fromJson(
								feedJson.toString(), feedtype);
						if (feedbacks != null) {

							if (!isInterrupt && listener != null) {
								// The time argument is always empty here because only last_id
								// drives paging; callers should not rely on it.
								listener.onFinish(feedbacks, "", lastid);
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
					if (!isInterrupt && listener != null) {
						// Exceptions from parsing, and any thrown by the listener's own onFinish,
						// end up here with a generic parse-error message.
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

	// 提交反馈
	public void addFeedback(final String bid, final String content,
			final String contact, final PostRecordResponseListener listener) {
		// Submits feedback text and contact details for bid; the endpoint lives under the
		// membercard path, not feedback.
		RequestParams params = new RequestParams();

		params.put("bid", bid);
		params.put("content", content);
		params.put("contact", contact);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		String requestUrl = "https://api.cardapp.example/v1/membercard/feedback" + getParamString;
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
							// The shown success message is a local resource string rather than the
							// server reply.
							listener.onFinish(context.getResources().getString(
									R.string.setting_feedback_success));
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

	// 消息中心
	public void DetailinfoMsgCenter(final String id,
			final GetOneRecordListener<FeedbackResp> listener) {
		// Fetches a single feedback record by id and hands it to a single-record listener, or null
		// when the server has none.
		RequestParams params = new RequestParams();
		params.put("id", id); //反馈的id
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
		}

		String requestUrl = "https://api.cardapp.example/v1/feedback/detailinfo4msgcenter" + getParamString;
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
						// Treats a null or near-empty "info" as no record; an empty object "{}"
						// has string length 2, so it reaches onFinish(null) instead of being
						// parsed.
						if (!response.isNull("info") && response.getString("info").length() > 5) {
							// A non-object "info" longer than 5 characters makes getJSONObject
							// throw, which is reported as a parse error.
							JSONObject feedbackJson = response.getJSONObject("info");
							Type feedbackType = new TypeToken<FeedbackResp>() {
							}.getType();
							FeedbackResp feedbackResp = gson.fromJson(
									feedbackJson.toString(), feedbackType);
							if (!isInterrupt && listener != null) {
								listener.onFinish(feedbackResp);
							} else {
								isInterrupt = false;
							}
						} else {
							if (!isInterrupt && listener != null) {
								// A null record is still delivered through onFinish, so callers
								// must handle null as "nothing to show", not as a failure.
								listener.onFinish(null);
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
					// Network or HTTP errors pass the raw response body straight to onFailed.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
