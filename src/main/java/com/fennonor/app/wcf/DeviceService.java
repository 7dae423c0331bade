/*
 * Registers, unregisters and checks this device's push identifier for the logged-in account, using
 * the account's cid and the value stored under the "mDeviceID" preference key. Each method returns
 * without sending anything, and without calling the listener, when the user is not logged in, no
 * account is stored, or cid or the identifier is null. Only registration also rejects empty
 * strings. Responses go to a PostRecordResponseListener through the same pattern in every method:
 * when isInterrupt is set or the listener is null, the callback is skipped and isInterrupt is
 * cleared. Network failures pass the raw response text to onFailed.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 处理设备的校验信息
 * 
 *
 */
public class DeviceService extends BaseService {

	public DeviceService(Context context) {
		super(context);
	}

	/**
	 * Sends cid as objid and the stored identifier as pushtoken. A caller waiting on the listener
	 * gets no callback if any precondition below fails.
	 */
	public void registerDeviceToken(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(this.context)) {
			return;
		}
		Log.i("device", "registerDeviceToken");
		Account account = SharePreferenceHelper.GetAccount(this.context);
		if (account == null) {
			return;
		}
		String cid = account.getCid();
		String IMEI = SharePreferenceHelper.getStringValue(this.context, "mDeviceID");
		Log.i("device", "cid:" + cid + ",IMEI:" + IMEI);
		// Both values must be non-null and non-empty here. The other two methods check only for
		// null.
		if ((cid == null || IMEI == null) ||
				(StringUtils.isEmpty(cid) || StringUtils.isEmpty(IMEI))) {
			return;
		}
		RequestParams params = new RequestParams();
		// checkDevice sends these same four fields; unregisterDeviceToken sends only MemberIDType
		// and objid.
		params.put("MemberIDType", "cid");
		params.put("objid", cid);
		params.put("pushtoken", IMEI);
		params.put("type", "5");
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String registerDeviceTokenUrl = "https://api.service.example/v1/pushtoken/regtoken";
		Log.i("ender", registerDeviceTokenUrl);
		client.post(registerDeviceTokenUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// Success reports a localized string rather than the server's reason.
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.register_device_token_success));
						} else {
							isInterrupt = false;
						}
					}
					else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				} catch (Exception e) {
					// A response lacking result or reason is reported as a parse error.
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				if (!isInterrupt && listener != null) {
					listener.onFailed(response);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/**
	 * Sends only the account's cid, so the stored identifier is read just for the null check and
	 * the log.
	 */
	public void unregisterDeviceToken(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(this.context)) {
			return;
		}
		Account account = SharePreferenceHelper.GetAccount(this.context);
		if (account == null) {
			return;
		}
		String cid = account.getCid();
		String IMEI = SharePreferenceHelper.getStringValue(this.context, "mDeviceID");
		Log.i("device", cid + "IMEI:" + IMEI);
		// Only null is rejected, so an empty cid or identifier is still posted.
		if (cid == null || IMEI == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("MemberIDType", "cid");
		params.put("objid", cid);
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String unregisterDeviceTokenUrl = "https://api.service.example/v1/pushtoken/unregtoken";
		Log.i("ender", unregisterDeviceTokenUrl);
		client.post(unregisterDeviceTokenUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							// A successful unregister reports the same localized string as
							// registration.
							listener.onFinish(context.getResources().getString(R.string.register_device_token_success));
						} else {
							isInterrupt = false;
						}
					}
					else {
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
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				if (!isInterrupt && listener != null) {
					listener.onFailed(response);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

	/**
	 * Same preconditions and fields as registration, posted to the check endpoint. Only a result
	 * of "0" with "r" equal to "1" reaches onFinish.
	 */
	public void checkDevice(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(this.context)) {
			return;
		}
		Account account = SharePreferenceHelper.GetAccount(this.context);
		if (account == null) {
			return;
		}
		String cid = account.getCid();
		String IMEI = SharePreferenceHelper.getStringValue(this.context, "mDeviceID");
		Log.i("device", cid + "IMEI:" + IMEI);
		if (cid == null || IMEI == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("MemberIDType", "cid");
		params.put("objid", cid);
		params.put("pushtoken", IMEI);
		params.put("type", "5");
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String checkDeviceTokenUrl = "https://api.service.example/v1/pushtoken/checktoken";
		Log.i("ender", checkDeviceTokenUrl);
		client.post(checkDeviceTokenUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// getString throws if "r" is absent, which falls into the catch and
						// reports a parse error.
						String status = response.getString("r");
						if (status != null) {
							// Any other value of r goes to onFailed with the server's reason even
							// though result was "0". For example, result "0" with r "0" calls
							// onFailed(reason).
							if (status.equalsIgnoreCase("1")) {
								if (!isInterrupt && listener != null) {
									listener.onFinish(context.getResources().getString(R.string.check_device_repeat_login));
								} else {
									isInterrupt = false;
								}
							}
							else {
								if (!isInterrupt && listener != null) {
									listener.onFailed(reason);
								} else {
									isInterrupt = false;
								}
							}
						}
						else {
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}
					}
					else {
						// A non-"0" result is reported with the server's reason, whatever r holds.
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
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				if (!isInterrupt && listener != null) {
					// A network failure passes the raw response text, not a localized message.
					listener.onFailed(response);
				} else {
					isInterrupt = false;
				}
			}

		});
	}
}
