/*
 * Sends message-center requests to a remote JSON API: it lists messages, lists unread ones, counts
 * unread ones, marks one read, deletes one, and loads the transaction, coupon and points details
 * behind a message. Each public method builds form parameters and appends the text returned by
 * TokenHelper.FetchToken to a fixed URL. It logs that URL with the token text removed, then posts
 * it through the inherited client. The response handler reads result and reason, treats result "0"
 * as success, maps the payload to entity types with the inherited gson, and makes at most one
 * listener call, onFinish or onFailed. All methods share the inherited isInterrupt flag: when it
 * is set, or the listener is null, the outcome is dropped and the flag is cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.CardStoreBizCardResp;
import com.fennonor.app.entity.CouponInfoResp;
import com.fennonor.app.entity.MessageCenterResp;
import com.fennonor.app.entity.MessageCouponDetailResp;
import com.fennonor.app.entity.MessageDetailsResp;
import com.fennonor.app.entity.PointConsumeListResp;
import com.fennonor.app.entity.SNInfoResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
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

/**
 * Each method returns at once; its outcome arrives later through the listener from the handler
 * callbacks, so callers must not expect a result when the call returns.
 */
public class MessageCenterService extends BaseService {
	/**
	 * The context passed here is later read as this.context for the token lookup and for the
	 * localized error strings sent to listeners.
	 */
	public MessageCenterService(Context context) {
		super(context);
	}

	/**
	 * key:MainType 消息类型
	 * key:LastID lastid
	 * Limit 每次获取多少条
	 */
	public void getList(String MainType, String LastID, String Limit, final GetListListener<MessageCenterResp> listener) {
		// Values go in the POST body as form fields, while the token travels in the URL.
		RequestParams params = new RequestParams();
		params.put("MainType", MainType);
		params.put("LastID", LastID);
		params.put("Limit", Limit);
		String getParamString = "";
		// Any exception from the token lookup is swallowed, which leaves getParamString empty, so
		// the request is still sent with nothing appended to the URL.
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		// The token text is appended with no separator, so whatever FetchToken returns becomes the
		// tail of the URL as it is.
		String requestUrl = "https://api.service.example/v1/messagecenter/getlist" + getParamString;

		// 不记录令牌
		Log.i("ender", requestUrl.replace(getParamString, ""));

		// The anonymous handler captures listener, which is why the parameter is final.
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					// JSONObject.get throws when a key is absent, so a response missing result or
					// reason, even a successful one, reaches the catch block and is reported as a
					// parse error.
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					// result goes through toString before the comparison, so a numeric 0 and a
					// string "0" both count as success; for example result 1 becomes "1" and the
					// listener gets the server's reason through onFailed.
					if (result.equalsIgnoreCase("0")) {
						JSONArray msgJson = responseJson.getJSONArray("MList");
						// LastID and LastDateTime are both required on success; if either is
						// missing the whole page is reported as a parse error even when MList
						// parsed.
						String lastid = responseJson.get("LastID").toString();
						String last_datetime = responseJson.get("LastDateTime").toString();
						// The anonymous TypeToken subclass keeps the generic type
						// List<MessageCenterResp> at runtime, which Gson needs to build typed
						// elements instead of generic maps.
						Type msgType = new TypeToken<List<MessageCenterResp>>() {
						}.getType();
						List<MessageCenterResp> msgs = gson.fromJson(msgJson.toString(), msgType);
						if (msgs != null) {
							// The callback is skipped when isInterrupt is set or no listener was
							// given, and in both cases the flag is reset. One set of the flag
							// therefore suppresses only the next callback from any method of this
							// service.
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFinish(msgs, last_datetime, lastid);
						} else {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFailed(reason);
						}
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					// Any exception thrown while parsing, including a missing key or a field of
					// the wrong shape, is turned into the localized JSON-error message instead of
					// the server's reason.
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The HTTP client calls this when the request fails; the error and content are
				// ignored and the listener receives only the generic network-error string.
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:LastID lastid
	 * Limit 每次获取多少条
	 */
	public void getUnreadList(String LastID, String Limit, final GetListListener<MessageCenterResp> listener) {
		// This is the same request as getList but with no MainType field, and its response is
		// handled the same way.
		RequestParams params = new RequestParams();
		params.put("LastID", LastID);
		params.put("Limit", Limit);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/messagecenter/getunreadlist" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The unread endpoint returns the same MList, LastID and LastDateTime
						// fields as getList, so both methods parse the response into
						// MessageCenterResp with identical handling.
						JSONArray msgJson = responseJson.getJSONArray("MList");
						String lastid = responseJson.get("LastID").toString();
						String last_datetime = responseJson.get("LastDateTime").toString();
						Type msgType = new TypeToken<List<MessageCenterResp>>() {
						}.getType();
						List<MessageCenterResp> msgs = gson.fromJson(msgJson.toString(), msgType);
						if (msgs != null) {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFinish(msgs, last_datetime, lastid);
						} else {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFailed(reason);
						}
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:tid 交易代码
	 */
	public void getTrsinfo(String tid, final GetOneRecordListener<MessageDetailsResp> listener) {
		RequestParams params = new RequestParams();
		// The transaction code is sent under the key tid.
		params.put("tid", tid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/transaction/trsinfov3" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// On success the detail record is read from the data object, not from the
						// top level of the response.
						JSONObject msgJson = responseJson.getJSONObject("data");
						Type detailsType = new TypeToken<MessageDetailsResp>() {
						}.getType();
						MessageDetailsResp detailsResp = gson.fromJson(msgJson.toString(), detailsType);
						if (detailsResp != null) {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFinish(detailsResp);
						} else {
							// A null mapping result is reported through onFailed with an empty
							// string in place of a reason.
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFailed("");
						}
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:MsgID 信息ID
	 */
	public void delMsg(String id, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		// The method's id argument is sent under the key MsgID.
		params.put("MsgID", id);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/messagecenter/delmsg" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// On success the server's reason is not passed on; the listener receives
						// the localized delete-success text.
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFinish(context.getResources().getString(R.string.delete_success));

					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:snid 优惠券编码
	 */
	public void getSNInfo(String sn, final GetOneRecordListener<MessageCouponDetailResp> listener) {
		RequestParams params = new RequestParams();
		// The coupon serial argument is sent under the key snid.
		params.put("snid", sn);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/coupon/getinfobysnid" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The response has four nested objects, sn_info, info, bizinfo and
						// bizcard, each mapped to its own entity. If any of them is missing,
						// getJSONObject throws and the whole lookup fails as a parse error.
						JSONObject msgJson = responseJson.getJSONObject("sn_info");
						Type entityType = new TypeToken<SNInfoResp>() {
						}.getType();
						SNInfoResp snInfoResp = gson.fromJson(msgJson.toString(), entityType);

						msgJson = responseJson.getJSONObject("info");
						entityType = new TypeToken<CouponInfoResp>() {
						}.getType();
						CouponInfoResp couponInfoResp = gson.fromJson(msgJson.toString(), entityType);

						msgJson = responseJson.getJSONObject("bizinfo");
						entityType = new TypeToken<TransactionBizInfoResp>() {
						}.getType();
						TransactionBizInfoResp bizInfoResp = gson.fromJson(msgJson.toString(), entityType);

						msgJson = responseJson.getJSONObject("bizcard");
						entityType = new TypeToken<CardStoreBizCardResp>() {
						}.getType();
						CardStoreBizCardResp cardResp = gson.fromJson(msgJson.toString(), entityType);

						// cardnum is read as a string from the top level of the response and is
						// required like the four objects.
						String cardnum = responseJson.get("cardnum").toString();

						// The four parsed parts and the card number are gathered into one
						// MessageCouponDetailResp, so the listener receives a single object.
						MessageCouponDetailResp messageCouponDetailResp = new MessageCouponDetailResp();
						messageCouponDetailResp.setBizcard(cardResp);
						messageCouponDetailResp.setBizinfo(bizInfoResp);
						messageCouponDetailResp.setSn_info(snInfoResp);
						messageCouponDetailResp.setCardnum(cardnum);
						messageCouponDetailResp.setInfo(couponInfoResp);
						if (messageCouponDetailResp != null) {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFinish(messageCouponDetailResp);
						}
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					// This path also covers a missing cardnum or any of the nested objects.
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * 无参数，通过listener返回未读消息数量
	 */
	public void countUnRead(final PostRecordResponseListener listener) {
		// The request has no form fields; only the token in the URL identifies the caller.
		RequestParams params = new RequestParams();
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/messagecenter/countunread" + getParamString;
		// The URL is logged under the tag MessageCenterService here, while the response below is
		// still logged under ender.
		Log.i("MessageCenterService", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The unread count is passed to onFinish as a string, for example a
						// numeric 3 in the response arrives as "3", and the caller must convert
						// it.
						String count = responseJson.get("unreadcount").toString();
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFinish(count);
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					// The parse-error text here is a fixed literal rather than the
					// json_analysis_wrong resource used by the other methods, so it does not
					// change with the app's locale.
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed("JSON 解析错误");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:id 消息主键
	 * key:subtype maintype
	 */
	public void setIsRead(String id, String maintype, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The maintype argument is sent under the form key subtype, not maintype.
		params.put("subtype", maintype);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		String requestUrl = "https://api.service.example/v1/messagecenter/setread" + getParamString;
		Log.i("MessageCenterService", requestUrl.replace(getParamString, ""));
		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// On success the listener's onFinish receives the server's reason string,
						// unlike delMsg, which sends a local message.
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFinish(reason);
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed("JSON 解析错误");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}

	/**
	 * key:tid 交易代码
	 */
	public void messagePointsDetail(String tid, final GetOneRecordListener<PointConsumeListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(this.context);
		} catch (Exception ex) {
		}
		// The points detail for a message is fetched from its own endpoint with the same tid key
		// that getTrsinfo uses.
		String requestUrl = "https://api.service.example/v1/pointstransaction/detailinfo4msgcenter" + getParamString;

		Log.i("ender", requestUrl.replace(getParamString, ""));

		client.post(requestUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject responseJson) {
				super.onSuccess(statusCode, responseJson);
				Log.i("ender", responseJson.toString());
				try {
					String result = responseJson.get("result").toString();
					String reason = responseJson.get("reason").toString();
					if (result.equalsIgnoreCase("0")) {
						// The payload is read from the info object and mapped to a single
						// PointConsumeListResp.
						JSONObject msgJson = responseJson.getJSONObject("info");
						Type pointsType = new TypeToken<PointConsumeListResp>() {
						}.getType();
						PointConsumeListResp pointsResp = gson.fromJson(msgJson.toString(), pointsType);
						if (pointsResp != null) {
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFinish(pointsResp);
						} else {
							// As in getTrsinfo, a null mapping result is reported through onFailed
							// with an empty string in place of a reason.
							if (isInterrupt || listener == null)
								isInterrupt = false;
							else
								listener.onFailed("");
						}
					} else {
						if (isInterrupt || listener == null)
							isInterrupt = false;
						else
							listener.onFailed(reason);
					}
				} catch (Exception ex) {
					if (isInterrupt || listener == null)
						isInterrupt = false;
					else
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed request here produces the same generic network-error message as every
				// other method in this service.
				if (isInterrupt || listener == null)
					isInterrupt = false;
				else
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
			}
		});
	}
}
