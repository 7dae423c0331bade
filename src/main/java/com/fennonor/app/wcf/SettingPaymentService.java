/*
 * Sends three payment-password requests as form POSTs whose address ends with the session token:
 * set or change, reset with the account name and password, and clear. Each method builds its
 * parameters, fetches the token, logs the address and hands a JSON handler to the inherited
 * client. The handler turns a result of "0" into a success string from resources and any other
 * result into the server's reason. Every callback checks the shared isInterrupt flag: when it is
 * set or no listener was given, the callback is dropped and the flag is cleared, so one interrupt
 * swallows one reply.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付密码相关信息服务
 *
 */
public class SettingPaymentService extends BaseService {

	/**
	 * Keeps the context, which later supplies the token and the localized result messages.
	 */
	public SettingPaymentService(Context context) {
		super(context);
	}

	/**
	 * 设置/修改支付密码
	 * <param name="payCode">新的支付密码</param>
	 * @param listener
	 */
	public void settingPwd(String payCode, final GetOneRecordListener<String> listener) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("payCode", payCode);
		// Starts empty so that, if fetching the token throws, the request still goes out with the
		// bare address and the log line prints the whole URL.
		String token="";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e1) {

		}
		// The token is appended directly to the path; for a token of length n, the log line drops
		// exactly the last n characters.
		String url = "https://api.wallet-service.example/v1/user/setpaypass" + token;
		// log the address without the token
		Log.i("ender", url.substring(0, url.length() - token.length()));
		// The post returns at once; the listener is reached only from one of the two handler
		// callbacks below.
		client.post(url, requestParams,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					// Reason is read before the result is checked, so a reply with result "0" but
					// no reason field throws and lands in the parse-failure branch.
					String reason = response.get("reason").toString();
					// Compares text, so an integer 0 and the string "0" both count as success.
					if (result.equalsIgnoreCase("0")) {
						// A skipped callback resets isInterrupt, so the next reply on this service
						// is delivered again.
						if (!isInterrupt && listener != null)
							listener.onFinish(context.getResources().getString(R.string.setting_psd_success));
						else
							isInterrupt = false;
					} else {
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				} catch (Exception e) {
					// Any exception while reading the reply, including a missing result field, is
					// reported as one fixed localized parse-error message.
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
					return;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// content is handed to the listener unchanged as the failure message.
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}
		});
	}


	/**
	 * 忘记支付密码
	 * <param name="userName">用户名</param>
	 * <param name="pwd">网站密码</param>
	 * @param listener
	 */
	public void forgetDelPwd(String userName, String pwd, final PostRecordResponseListener listener) {
		// Sends the account name and site password in the form body; no payment code is sent.
		RequestParams requestParams=new RequestParams();
		requestParams.put("userName", userName);
		requestParams.put("pwd", pwd);
		String token="";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		String url = "https://api.wallet-service.example/v1/user/resetpaypass" + token;
		// log the address without the token
		Log.i("ender", url.substring(0, url.length() - token.length()));
		client.post(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// On success the clear-password message is reported, the same string delPwd
					// uses.
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null)
							listener.onFinish(context.getResources().getString(R.string.setting_psd_cancel_success));
						else
							isInterrupt = false;
					} else {
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				} catch (Exception e) {
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
					return;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}
		});
	}

	/**
	 * 清除支付密码
	 * @param listener
	 */
	public void delPwd(final GetOneRecordListener<String> listener) {
		// Empty parameters: the request is identified only by the token in the address.
		RequestParams requestParams=new RequestParams();
		String token="";
		try {
			token = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		String url = "https://api.wallet-service.example/v1/user/delpaypass" + token;
		// log the address without the token
		Log.i("ender", url.substring(0, url.length() - token.length()));
		client.post(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null)
							listener.onFinish(context.getResources().getString(R.string.setting_psd_cancel_success));
						else
							isInterrupt = false;
					} else {
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				} catch (Exception e) {
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
					return;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Transport failures use the same interrupt check as the success path, so an
				// interrupt also drops an error reply.
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}
		});
	}
}
