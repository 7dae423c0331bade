/*
 * Wraps the coupon and store endpoints of one remote service. Each public method builds form
 * parameters, appends a token string from TokenHelper to a fixed HTTPS address, posts it
 * asynchronously through client and returns at once. The outcome reaches a listener later, from
 * the handler callbacks. Every handler reads result and reason and treats result "0" as success.
 * On success it maps the payload with gson; otherwise it passes reason, a parse-error string or a
 * network-error string to onFailed. All handlers share the isInterrupt flag: if it is set when a
 * callback runs, the listener is skipped and the flag is cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.CouponInfoResp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.DiscountCouponNewListResp;
import com.fennonor.app.entity.MyDiscountCouponBizListResp;
import com.fennonor.app.entity.SNInfoResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 业务逻辑 - DiscountCouponService <br/>
 */
public class DiscountCouponService extends BaseService {

	/**
	 * The context passed here is the one later read for the token lookup and for the localized
	 * error and success strings.
	 */
	public DiscountCouponService(Context context) {
		super(context);
	}

	/** 开放型获取自己收藏过的优惠券列表 */
	public void getDiscountCouponNewList(String bid, String last_id,
			String PageSize,
			final GetListListener<DiscountCouponNewListResp> listener) {
		// This list request sends last_id under the key count and PageSize under the key limit,
		// while getDiscountCouponList sends them under last_id and PageSize.
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("count", last_id);
		params.put("limit", PageSize);
		String getParamString = "";
		// If fetching the token throws, getParamString stays empty and the request goes out to the
		// bare address with no token suffix.
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/getmylist4open"
				+ getParamString;
		// Cutting getParamString.length() characters off the end logs only the base address, so
		// the token suffix is kept out of the log; with an empty token nothing is cut.
		Log.i("ender", requestUrl.substring(0, requestUrl.length() - getParamString.length()));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					// get throws when result or reason is absent, which lands in the catch block
					// and reports the parse-error string instead of any server reason.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// 读取列表
						JSONArray couponJson = response.getJSONArray("List");
						// The anonymous TypeToken subclass keeps the generic List type at runtime,
						// so gson builds DiscountCouponNewListResp elements rather than untyped
						// maps.
						Type couponType = new TypeToken<List<DiscountCouponNewListResp>>() {
						}.getType();
						List<DiscountCouponNewListResp> coupons = gson.fromJson(
								couponJson.toString(), couponType);
						// An empty List array maps to an empty list, not null, so an empty page
						// still reaches onFinish rather than onFailed.
						if (coupons != null) {
							if (!isInterrupt && listener != null) {
								// This endpoint returns no paging cursor, so both extra onFinish
								// arguments are empty strings.
								listener.onFinish(coupons, "", "");
							} else {
								// When interrupted or when there is no listener, the result is
								// dropped and the flag is reset, so only this one outcome is
								// suppressed.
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
					// This catch covers missing keys, a List that is not an array and gson mapping
					// errors alike; the listener sees only the generic parse-failure string.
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
				// Transport failures in this method report the localized network-error string, not
				// the raw content from the library.
				if (!isInterrupt && listener != null) {
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}

		});

	}

	/** sn 获取优惠券信息 */
	public void getSNNewInfo(String snid,
			final GetOneRecordListener<DiscountCouponNewListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("snid", snid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/getcouponlistbysnid4open"
				+ getParamString;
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
						// The single record sits under info; a missing or non-object info throws
						// and is reported as a parse failure, not as reason.
						JSONObject entityJson = response.getJSONObject("info");
						Type entityType = new TypeToken<DiscountCouponNewListResp>() {
						}.getType();
						DiscountCouponNewListResp discountCouponNewListResp = gson
								.fromJson(entityJson.toString(), entityType);
						if (discountCouponNewListResp != null) {
							if (!isInterrupt && listener != null) {
								// Unlike the list calls, onFinish here takes just the mapped
								// record, with no cursor arguments.
								listener.onFinish(discountCouponNewListResp);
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
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/** 获取店铺离线卡包信息 */
	public void getOfflineCardInfo(String bid,
			final GetOneRecordListener<CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/bizstore/get4Open"
				+ getParamString;
		// The log again drops the token suffix and shows only the store endpoint address.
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
						JSONObject entityJson = response.getJSONObject("info");
						Type entityType = new TypeToken<CardStoreResp>() {
						}.getType();
						CardStoreResp cardResp = gson.fromJson(
								entityJson.toString(), entityType);
						if (cardResp != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(cardResp);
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
					// Of the handlers in this class, only this one prints the stack trace before
					// reporting the parse failure.
					e.printStackTrace();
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
					// The store lookup also maps transport failures to the localized network-error
					// string.
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/** 转赠优惠券给朋友 */
	public void giveMultiToFriends(String sn, String mobile,
			final GetTwoRecordListener<JSONObject, String> listener) {
		RequestParams params = new RequestParams();
		// The coupon serial and the recipient mobile number go as form fields; no local check is
		// made on either value.
		params.put("sn", sn);
		params.put("mobile", mobile);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/givenmultitofriends"
				+ getParamString;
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
						JSONObject object = null;
						// isNull is true both for a missing key and for a JSON null, so in either
						// case the SMS object stays null.
						if (!response.isNull("SMSMessage")) {
							// The value's string form must be longer than 5 characters; for
							// example "{}" has length 2, so object stays null and onFinish still
							// reports success. A longer value that is not a JSON object makes
							// getJSONObject throw, turning the call into a parse failure even
							// though result was "0".
							if (response.getString("SMSMessage").length() > 5) {
								object = response.getJSONObject("SMSMessage");
							}
						}
						if (!isInterrupt && listener != null) {
							// Success carries the optional SMS object and a localized give-success
							// message; the server's reason is not passed on.
							listener.onFinish(
									object,
									context.getResources()
											.getString(
													R.string.discount_coupon_details_activity_give_to_success));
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
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/** 获取自己收藏过的优惠券列表 */
	public void getDiscountCouponList(String bid, String last_id,
			String LastUpdateTime, String PageSize,
			final GetListListener<DiscountCouponListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		// The paging keys here are last_id, LastUpdateTime and PageSize, all sent as the caller's
		// strings without checks.
		params.put("last_id", last_id);
		params.put("LastUpdateTime", LastUpdateTime);
		params.put("PageSize", PageSize);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/getmylist"
				+ getParamString;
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
						// 读取列表
						JSONArray couponJson = response.getJSONArray("List");
						// The cursor fields last_id and last_datetime are required on success; if
						// either is missing, get throws, the list is discarded and a parse failure
						// is reported.
						String lastid = response.get("last_id").toString();
						String last_datetime = response.get("last_datetime")
								.toString();
						Type couponType = new TypeToken<List<DiscountCouponListResp>>() {
						}.getType();
						List<DiscountCouponListResp> coupons = gson.fromJson(
								couponJson.toString(), couponType);
						if (coupons != null) {
							if (!isInterrupt && listener != null) {
								// The argument order is the list, then last_datetime, then lastid;
								// these match the LastUpdateTime and last_id parameters of a
								// following call.
								listener.onFinish(coupons, last_datetime, lastid);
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
					// From this method on, transport failures pass the library's raw content
					// string to onFailed instead of a localized network-error message.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/** 获取自己收藏过的优惠券列表的店铺 */
	public void getDiscountCouponBizList(String last_id, String PageSize,
			final GetListListener<MyDiscountCouponBizListResp> listener) {
		RequestParams params = new RequestParams();
		// Store paging uses only last_id and PageSize; there is no time cursor for this list.
		params.put("last_id", last_id);
		params.put("PageSize", PageSize);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/getbizlist"
				+ getParamString;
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
						// 读取列表
						JSONArray storeJson = response.getJSONArray("List");
						// Only last_id comes back as a cursor, so onFinish receives an empty
						// string in the time slot.
						String lastid = response.get("last_id").toString();
						Type storeType = new TypeToken<List<MyDiscountCouponBizListResp>>() {
						}.getType();
						List<MyDiscountCouponBizListResp> stores = gson
								.fromJson(storeJson.toString(), storeType);
						if (stores != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(stores, "", lastid);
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

	/** sn 获取优惠券信息 */
	public void getSNInfo(String sn,
			final GetTwoRecordListener<SNInfoResp, CouponInfoResp> listener) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		String requestUrl = "https://api.couponhub.example/v1/coupon/getinfo"
				+ getParamString;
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

						// Both sn_info and info must be present as objects; if either is missing
						// or of another type, the call reports a parse failure.
						JSONObject entityJson = response
								.getJSONObject("sn_info");
						Type entityType = new TypeToken<SNInfoResp>() {
						}.getType();
						SNInfoResp snInfoResp = gson.fromJson(
								entityJson.toString(), entityType);
						JSONObject entityJson2 = response
								.getJSONObject("info");
						Type entityType2 = new TypeToken<CouponInfoResp>() {
						}.getType();
						CouponInfoResp couponInfoResp = gson.fromJson(
								entityJson2.toString(), entityType2);
						// Success needs both mapped objects; if gson yields null for either one,
						// reason is reported even though result was "0".
						if (snInfoResp != null && couponInfoResp != null) {
							if (!isInterrupt && listener != null) {
								listener.onFinish(snInfoResp, couponInfoResp);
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
					// Transport failures here also forward the raw content rather than a localized
					// message.
					listener.onFailed(content);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/** 转赠优惠券给朋友 */
	public void giveToFriends(String sn, String mobile,
			final GetTwoRecordListener<JSONObject, String> listener) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("mobile", mobile);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {
		}
		// Same flow as giveMultiToFriends against a different endpoint. The one other difference
		// is that transport failures forward raw content.
		String requestUrl = "https://api.couponhub.example/v1/coupon/giventofriends"
				+ getParamString;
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
						JSONObject object = null;
						if (!response.isNull("SMSMessage")) {
							// The same length check applies: a value of 5 characters or fewer is
							// ignored, and a longer non-object value ends in a parse failure.
							if (response.getString("SMSMessage").length() > 5) {
								object = response.getJSONObject("SMSMessage");
							}
						}
						if (!isInterrupt && listener != null) {
							listener.onFinish(
									object,
									context.getResources()
											.getString(
													R.string.discount_coupon_details_activity_give_to_success));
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
