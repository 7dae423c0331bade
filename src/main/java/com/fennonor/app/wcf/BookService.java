/*
 * Calls three appointment endpoints of the card server and hands the parsed results to listeners
 * supplied by the caller: a paged list for one business, creating an appointment, and the detail
 * of one appointment. Each method builds form parameters, appends the string from
 * TokenHelper.FetchToken to a fixed URL and posts through the client inherited from BaseService.
 * The method returns at once, and the reply arrives later in a JsonHttpResponseHandler. A reply
 * counts as success only when its "result" field is "0"; otherwise the "reason" field goes to
 * onFailed. The inherited isInterrupt flag is shared by every call on the instance: while it is
 * set, the next callback is swallowed instead of reaching the listener, and the flag is cleared.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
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

public class BookService extends BaseService {

	public BookService(Context context) {
		super(context);
	}

	/**
	 * 从服务器读取预约列表
	 */
	public void getBookList(String last_id, String pagesize, String bid, final GetListListener<BookListResp> listener) {

		RequestParams params = new RequestParams();
		params.put("last_id", last_id);
		params.put("pagesize", pagesize);
		params.put("bid", bid);

		// If fetching the token throws, the error is ignored and the request goes to the bare URL
		// with nothing appended.
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/appointment/getlistbybid";
		// The token string is appended exactly as returned; no separator is added here.
		String requestUrl = baseUrl + getParamString;

		Log.i("ender", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {

					// A missing "result" or "reason" key makes get throw. That lands in the catch
					// below, which reports the json_analysis_wrong message instead of a server
					// reason.
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						JSONArray bookJson = response.getJSONArray("list");

						// 获取Last id
						String lastid = response.get("last_id").toString();

						// 解析json数组为list

						Type bookType = new TypeToken<List<BookListResp>>() {
						}.getType();

						// The anonymous TypeToken subclass keeps the List<BookListResp> element
						// type that erasure would otherwise lose, so gson builds BookListResp
						// objects rather than generic maps.
						List<BookListResp> books = gson.fromJson(bookJson.toString(), bookType);

						if (books != null) {

							if (!isInterrupt && listener != null) {
								// The second argument is always empty here. The reply's last_id is
								// passed third so the caller can ask for the next page with it.
								listener.onFinish(books, "", lastid);
							} else {
								// Clearing the flag here means it drops exactly one reply: the
								// first one that arrives on this service, whichever method sent
								// it.
								isInterrupt = false;
							}

						} else  {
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
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

	/**
	 * 向服务器提交预约
	 */
	public void addBook(String bid, String content, String booktime, final PostRecordResponseListener listener) {

		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("content", content);
		params.put("booktime", booktime);

		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/membercard/appointment";
		String requestUrl = baseUrl + getParamString;

		Log.i("ender", baseUrl);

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
							// On success the listener gets a local success string; the server's
							// reason text is not used.
							listener.onFinish(context.getResources().getString(R.string.book_consume_success));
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
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});

	}

	/**
	 * 获取单个预约信息
	 */
	public void DetailinfoMsgCenter(String aid, final GetTwoRecordListener<BookListResp, String> listener) {
		RequestParams params = new RequestParams();
		params.put("aid", aid);
		String getParamString = "";
		try {
			getParamString = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/appointment/detailinfo4msgcenter";
		String requestUrl = baseUrl + getParamString;

		Log.i("ender", baseUrl);

		client.post(requestUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("ender", response.toString());
				try {

					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {

						String shop_name = null;
						// shop_name stays null when the key is missing or holds JSON null.
						if (!response.isNull("shop_name")) {
							shop_name = response.get("shop_name").toString();
						}

						// The info object is used only if its text is longer than 5 characters, so
						// an empty object "{}" (2 characters) is treated as no record. A
						// non-object value long enough to pass makes getJSONObject throw into the
						// catch.
						if (!response.isNull("info") && response.getString("info").length() > 5) {
							JSONObject bookJson = response.getJSONObject("info");

							Type bookType = new TypeToken<BookListResp>() {
							}.getType();

							BookListResp bookListResp = gson.fromJson(bookJson.toString(), bookType);

							if (!isInterrupt && listener != null) {
								listener.onFinish(bookListResp, shop_name);
							} else {
								isInterrupt = false;
							}

						} else {
							if (!isInterrupt && listener != null) {
								// A missing or empty record is reported through onFinish with two
								// nulls, not through onFailed, so the caller must check for null.
								listener.onFinish(null, null);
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
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				if (!isInterrupt && listener != null) {
					listener.onFailed(responseString);
				} else {
					isInterrupt = false;
				}
			}
		});
	}

}
