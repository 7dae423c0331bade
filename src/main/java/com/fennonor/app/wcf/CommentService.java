/*
 * Submits feedback to the comment endpoint as form fields: type "c", subtype "1", plus the
 * caller's contact and content. The outcome goes to a PostRecordResponseListener. When isInterrupt
 * is set or no listener is given, the callback is skipped and isInterrupt is cleared instead.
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
 * 
 * 提交建议
 *
 */
public class CommentService extends BaseService {

	public CommentService(Context context) {
		super(context);
	}

	/**
	 * If the token fetch throws, the request is still sent with an empty token appended to the
	 * URL.
	 */
	public void addComment(String contact, String content, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("type", "c");
		params.put("subtype", "1");
		params.put("contact", contact);
		params.put("content", content);
		String token = "";
		try {
			token = TokenHelper.FetchToken(this.context);
		} catch (Exception e) {}        
		String addCommentUrl = "https://api.service.example/v1/business/comment/add";
		Log.i("ACCOUNT_LOGIN_URL", addCommentUrl);
		client.post(addCommentUrl + token, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					// On success the listener gets a localized confirmation string rather than the
					// server's reason. On a non-"0" result it gets the server's reason.
					if (result.equalsIgnoreCase("0")) {
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.setting_feedback_submit_success));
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
					// A missing result or reason field lands here and is reported with the
					// localized parse-error string.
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
					// A network failure passes the raw response text through to the listener as
					// the failure message.
					listener.onFailed(response);
				} else {
					isInterrupt = false;
				}
			}

		});
	}

}
