/*
 * Posts a bid and sid pair to a fixed QR-code endpoint and reports the uid from the JSON reply
 * through a PostRecordResponseListener. Every path, whether success, a rejected result, a parse
 * error or a transport failure, makes at most one listener call. No call is made while the shared
 * isInterrupt flag is set, and the flag is then reset.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 及时访问模块——服务类
 */
public class WebsiteService extends BaseService {

	public WebsiteService(Context context) {
		super(context);
	}

	/**
	 * bid：字符串 业务id
	 * sid:字符串 来源id
	 * 成功时回调返回uid
	 */
	public void getUid(String bid,String sid,final PostRecordResponseListener listener){
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("sid", sid);
		String paramString = "";
		try {
			// If fetching the token throws, the error is ignored and the request goes out without
			// a token part.
			paramString = TokenHelper.FetchToken(context);
		} catch (Exception ex) {
			
		}
		String baseUrl = "https://api.service.example/v1/corp/qrcode";
		String url = baseUrl + paramString;
		// 日志中不输出令牌
		Log.i("ender", baseUrl);
		client.post(url , params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonobject) {
				super.onSuccess(statusCode, jsonobject);
				Log.e("ender", jsonobject.toString());
				try {
					String result = jsonobject.get("result").toString();
					// reason is read before result is checked, so a reply missing either key
					// throws and ends in the json_analysis_wrong message.
					String reason = jsonobject.get("reason").toString();

					// Success means result equals "0" as text, so a numeric 0 passes too. For
					// example, {"result":0,"reason":"ok","uid":"a1"} calls onFinish("a1").
					if (result.equalsIgnoreCase("0")) {
						String uid = jsonobject.getString("uid");
						if (!isInterrupt && listener != null) {
							listener.onFinish(uid);
						}else {
							isInterrupt = false;
						}
					} else {
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						}else {
							isInterrupt = false;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}else {
						isInterrupt = false;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
		
		
	}
}
