/*
 * Handles coupons reached by scanning. One call fetches a coupon's details together with its
 * business information; the other posts the coupon id to the push endpoint and reports a localized
 * receipt message on success. Both post couponid with a token suffix and use the same consume-once
 * isInterrupt gating. Parse errors report a fixed literal message, and transport errors report the
 * localized network_connections_wrong text instead of the library's content.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CouponInfoResp;
import com.fennonor.app.entity.ScanCouponResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ScanResultCouponService extends BaseService {
	public ScanResultCouponService(Context _context) {
		super(_context);
	}

	/**
	 * Combines two server objects, CouponInfo and BizInfo, into one ScanCouponResp for a
	 * single-record listener.
	 */
	public void getCouponDetails(String couponid,
			final GetOneRecordListener<ScanCouponResp> listener) {

		RequestParams params = new RequestParams();
		params.put("couponid", couponid);
		String getParamString = "";
		try {
			// If the token fetch throws, the exception is swallowed and the request goes out
			// without the token suffix.
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/coupon/getinfo4scan" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {

						// CouponInfo is read and parsed before BizInfo. If BizInfo is missing, the
						// already parsed coupon is dropped and the whole call fails into the
						// catch.
						JSONObject couponJson = response
								.getJSONObject("CouponInfo");
						Type couponType = new TypeToken<CouponInfoResp>() {
						}.getType();

						CouponInfoResp couponInfoResp = gson.fromJson(
								couponJson.toString(), couponType);
						JSONObject bizJson = response.getJSONObject("BizInfo");
						Type bizType = new TypeToken<TransactionBizInfoResp>() {
						}.getType();

						TransactionBizInfoResp bizInfoResp = gson.fromJson(
								bizJson.toString(), bizType);

						ScanCouponResp scanCouponResp = new ScanCouponResp();
						scanCouponResp.setBizInfoResp(bizInfoResp);
						scanCouponResp.setCouponInfoResp(couponInfoResp);

						// The result is delivered only after both parts have parsed; while
						// isInterrupt is set it is discarded and the flag cleared.
						if (!isInterrupt && listener != null) {
							listener.onFinish(scanCouponResp);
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
						// A fixed literal message is used here instead of the json_analysis_wrong
						// resource, so it does not change with the app's locale.
						listener.onFailed("JSON 解析错误");
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isInterrupt && listener != null) {
					// The library's error content is discarded; the listener always gets the
					// generic network-error resource string.
					listener.onFailed(context.getResources().getString(
							R.string.network_connections_wrong));
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/**
	 * Posts couponid to the push endpoint. A result of 0 yields the localized qr_receive_succ
	 * text, and any other result yields the server's reason.
	 */
	public void pushCoupon(String couponid,
			final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		params.put("couponid", couponid);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e1) {
		}
		String requestUrl = "https://api.cardshop.example/v1/coupon/push4scan" + getParamString;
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
									R.string.qr_receive_succ));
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
						// The same fixed literal as in getCouponDetails is used for parse errors,
						// including a reply that lacks result or reason.
						listener.onFailed("JSON 解析错误");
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

}
