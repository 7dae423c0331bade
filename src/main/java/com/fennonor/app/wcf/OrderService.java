/*
 * Wraps three order endpoints: a paged order list for a business, one order's header plus its
 * detail lines, and cancellation. Each method posts form parameters to a URL with a token suffix
 * and parses the JSON reply asynchronously. A result of "0" counts as success; any other value is
 * a failure carrying the server's reason. All callbacks go through the same isInterrupt check, so
 * setting the flag drops the next outcome of whichever request on this instance finishes first,
 * and clears the flag.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.OrderDetailListResp;
import com.fennonor.app.entity.OrderInfoResp;
import com.fennonor.app.entity.OrderListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetMutilResultListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderService extends BaseService {

	public OrderService(Context _context) {
		super(_context);
	}

	/**
	 * Requests orders for bid starting after last_id, pagesize rows per page, and passes the list
	 * together with the server's returned last_id to the listener.
	 */
	public void getOrderList(String bid, final String last_id,
			String pagesize,
			final GetMutilResultListener<OrderListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		String getParamString = "";
		try {
			// If the token fetch throws, the exception is swallowed and the URL is sent without
			// the token suffix.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/bizorder/getlist" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// last_id is read before orderlist, so a reply missing either key throws
						// into the catch and is reported as a JSON error.
						String lastid = response.get("last_id").toString();
						JSONArray entityJson = response
								.getJSONArray("orderlist");

						Type entityType = new TypeToken<List<OrderListResp>>() {
						}.getType();
						List<OrderListResp> lists = gson.fromJson(
								entityJson.toString(), entityType);
						if (lists != null) {
							if (!isInterrupt && listener != null) {
								Log.i("ender", "lastid = " + lastid);
								// Gson turns an empty orderlist array into an empty list, which
								// still counts as success and is delivered with lastid.
								listener.onFinish(lists, lastid);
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
					// Parse failures report the localized json_analysis_wrong text, and the caught
					// exception is discarded.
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

	/**
	 * Fetches one order by id and returns its header and its detail lines together through a
	 * two-value listener.
	 */
	public void getOrderInfo(
			String id,
			final GetTwoRecordListener<OrderInfoResp, List<OrderDetailListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/bizorder/getinfo" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// Both orderinfo (an object) and detaillist (an array) must be present. If
						// either is missing or of another JSON type, the whole call fails as a
						// JSON error instead of returning half the data.
						JSONObject orderInfoJson = response
								.getJSONObject("orderinfo");
						JSONArray detailListJson = response
								.getJSONArray("detaillist");

						Type orderInfoType = new TypeToken<OrderInfoResp>() {
						}.getType();

						OrderInfoResp orderInfoResp = gson.fromJson(
								orderInfoJson.toString(), orderInfoType);
						Type detailListType = new TypeToken<List<OrderDetailListResp>>() {
						}.getType();

						List<OrderDetailListResp> detailListDatas = gson
								.fromJson(detailListJson.toString(),
										detailListType);

						// The header is passed first and the detail list second, matching the
						// order of the listener's type arguments.
						if (!isInterrupt && listener != null) {
							listener.onFinish(orderInfoResp, detailListDatas);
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

	/**
	 * Asks the server to cancel order id. On success the listener receives a localized
	 * cancelled-status string, not data from the reply.
	 */
	public void cancelOrder(String id, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/bizorder/cancel" + getParamString;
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
									R.string.order_detail_status_cancel));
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
				// Transport failures pass the library's content string as the reason, as the other
				// two methods do.
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
