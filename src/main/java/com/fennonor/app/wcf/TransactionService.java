/*
 * Wraps the card-wallet web calls. Each public method builds form parameters, appends the string
 * from TokenHelper to a fixed endpoint URL, and posts asynchronously through the inherited client.
 * Every response handler reads "result" and "reason" first and treats "0" as success. On success
 * it maps nested JSON to response entities with the inherited gson and reports through the
 * listener. Every outcome passes through the same gate on the shared isInterrupt flag: when the
 * flag is set, or the listener is null, the callback is dropped and the flag is cleared, so the
 * first result to arrive after an interruption is discarded.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.TransactionBizCardResp;
import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionDataResp;
import com.fennonor.app.entity.TransactionTempResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 卡包webcall服务对象
 *
 */
public class TransactionService extends BaseService{
	
	public TransactionService(Context context) {
		super(context);
	}
	
	/**
	 * Fetches shop details for bid and reports onFinish(bizinfo, cardinfo, bizcardinfo). All three
	 * values come from the response's "cardinfo" object, not from the top level.
	 */
	public void getBizInfo(final String bid,final GetMultilParamsListener listener){
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		Log.e("trace","bid = " + bid);
		String strParam = "";
		try {
			// If fetching the token throws, strParam stays empty and the request still goes out to
			// the bare endpoint URL; the same holds in every method below.
			strParam = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		final String strUrl = "https://api.membercard.example/v1/membercard/getshopinfov3" + strParam;
		Log.i("service", strUrl);
		client.post(strUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try {
					// Both keys are read before branching, so a response without "reason" lands in
					// the catch block even when result is "0".
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						JSONObject bizcardJson = response.getJSONObject("cardinfo");
						Type type = new TypeToken<TransactionBizCardResp>() { }.getType();
						TransactionBizCardResp bizcardinfo = gson.fromJson(bizcardJson.toString(), type);
						// getJSONObject throws when "businessinfo" is absent, which reports
						// json_analysis_wrong. A present object whose "bid" is null or missing
						// only leaves bizinfo null.
						JSONObject tmp = bizcardJson.getJSONObject("businessinfo");
						TransactionBizInfoResp bizinfo = null;
						if (tmp != null && !tmp.isNull("bid")) {
							type = new TypeToken<TransactionBizInfoResp>() { }.getType();
							bizinfo = gson.fromJson(tmp.toString(), type);
						}
						TransactionCardInfoResp cardinfo = null;
						// the member card details are nested inside the returned "cardinfo" object
						if (!bizcardJson.isNull("cardinfo") && bizcardJson.getString("cardinfo").length()>5){
							tmp = bizcardJson.getJSONObject("cardinfo");
							if (tmp != null && !tmp.isNull("cardid")) {
								type = new TypeToken<TransactionCardInfoResp>() { }.getType();
								cardinfo = gson.fromJson(tmp.toString(), type);
							}
						}
						// Only the shop card and shop info are mandatory; a null in either turns a
						// result of "0" into onFailed with the server's reason.
						if (bizcardinfo == null || bizinfo == null) {
							// When the flag is set or there is no listener, the result is dropped
							// and the flag is reset, so the next request reports normally.
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFinish(bizinfo, cardinfo, bizcardinfo);
							} else {
								isInterrupt = false;
							}
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex) {
					if (!isInterrupt && listener != null) {
						// Any parsing exception, including a missing key, is reported with the
						// localized json_analysis_wrong text only, without the exception detail.
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					// Transport and HTTP errors forward the library's content string as the
					// failure message.
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * Adds an online card, sending cid under the name "recommendId". Success reports the localized
	 * card_store_add_success text rather than any data from the server.
	 */
	public void addCard(String cardId,String bid,String cid ,final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardId", cardId);
		params.put("bid", bid);
		params.put("recommendId", cid);
		Log.e("trace","cardId = " + cardId + " bid = " + bid + " recommendId = " + cid);
		String strParam = "";
		try {
			strParam = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		final String strUrl = "https://api.membercard.example/v1/membercard/addonlinecard" + strParam;
		Log.i("service", strUrl);
		client.post(strUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.card_store_add_success));
						} else {
							isInterrupt = false;
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
	}
	
	 /**
	  * isPayTransaction selects the payment endpoint (true) or the points endpoint (false). It
	  * must not be null, because unboxing it at the branch throws NullPointerException before any
	  * request is sent.
	  */
	 public void getTransactionInfo(String tnum,Boolean isPayTransaction,final GetMultilParamsListener listener){
	  RequestParams params = new RequestParams();
	  params.put("tnum", tnum);
	  String strParam = "";
	  try {
	   strParam = TokenHelper.FetchToken(context);
	  } catch (Exception e) {

	  }
	  String strUrl = null;
	  if (isPayTransaction) {
		  strUrl = "https://api.membercard.example/v1/transaction/trsinfobytnum" + strParam;
	  }else if(!isPayTransaction){
		  strUrl = "https://api.membercard.example/v1/pointstransaction/trsinfobytnum" + strParam;
	  }
	  Log.i("service", strUrl);
	  Log.i("transaction", tnum);
	  client.post(strUrl, params, new JsonHttpResponseHandler() {
	   @Override
	   public void onSuccess(int statusCode, JSONObject response) {
	    super.onSuccess(statusCode, response);
	    Log.i("service-----", response.toString());
	    try {
	     String result = response.get("result").toString();
	     String reason = response.get("reason").toString();
	     if (result.equalsIgnoreCase("0")){
	      // Unlike the QR variant, "data" and "businfo" are both required here. A missing key
	      // throws into the catch, whose message appends the exception's localized text to
	      // json_analysis_wrong.
	      JSONObject translog = response.getJSONObject("data");
	      Type transactionType = new TypeToken<TransactionDataResp>(){}.getType();
		  TransactionDataResp transaction = gson.fromJson(translog.toString(), transactionType);
		  Log.e("transaction", translog.toString());
		  translog = response.getJSONObject("businfo");
		  Log.e("biz", translog.toString());
		  TransactionBizInfoResp bizinfo = null;
		  if (translog != null && !translog.isNull("bid")){
			  Type bizinfoType = new TypeToken<TransactionBizInfoResp>(){}.getType();
			  bizinfo = gson.fromJson(translog.toString(), bizinfoType);
		  }
		  TransactionCardInfoResp cardinfo = null;
		  // Card info is optional under the same rule as above: a null value, or one whose string
		  // form is five characters or fewer, leaves cardinfo null.
		  if (!response.isNull("cardinfo") && response.getString("cardinfo").length()>5){
			  translog = response.getJSONObject("cardinfo");
			  if (translog != null && !translog.isNull("cardid")){
			   Type cardinfoType = new TypeToken<TransactionCardInfoResp>(){}.getType();
		       cardinfo = gson.fromJson(translog.toString(), cardinfoType);
			  }
		  }
		  if (!isInterrupt && listener != null) {
				// The argument order is (bizinfo, cardinfo, transaction). Each method passes
				// different types to the same GetMultilParamsListener slots, so every caller must
				// read the values by position for that particular call.
				listener.onFinish(bizinfo,cardinfo, transaction);
		  } else {
				isInterrupt = false;
		  }
	     }else{
	      if (!isInterrupt && listener != null) {
	       listener.onFailed(reason);
	      } else {
	       isInterrupt = false;
	      }
	     }
	    }catch(Exception ex) {
	     if (!isInterrupt && listener != null) {
	     listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong) + ex.getLocalizedMessage());
	    } else {
	     isInterrupt = false;
	    }
	   }
	  }
	   
	  @Override
	  public void onFailure(Throwable e, String content) {
	   super.onFailure(e, content);
	   if (!isInterrupt && listener != null) {
	    listener.onFailed(content);
	   }else {
	    isInterrupt = false;
	   }
	  }
	 });
	}
	 
	 /**
	  * Resolves a scanned QR code, sent as form field "Code", into transaction, shop and card
	  * details, reported as onFinish(bizinfo, cardinfo, transaction).
	  */
	 public void getQRCodeModeInfo(String QRCode,final GetMultilParamsListener listener){
		  RequestParams params = new RequestParams();
		  params.put("Code", QRCode);
		  String strParam = "";
		  try {
		   strParam = TokenHelper.FetchToken(context);
		  } catch (Exception e) {

		  }
		  String strUrl = "https://api.membercard.example/v1/transaction/qrtrsrequest" + strParam;
		  Log.i("service", strUrl);
		  Log.i("Code", QRCode);
		  client.post(strUrl, params, new JsonHttpResponseHandler() {
		   @Override
		   public void onSuccess(int statusCode, JSONObject response) {
		    super.onSuccess(statusCode, response);
		    Log.i("service-----", response.toString());
		    try {
		     String result = response.get("result").toString();
		     String reason = response.get("reason").toString();
		     if (result.equalsIgnoreCase("0")){
		      TransactionDataResp transaction = null;
		      // The transaction part is optional. A null "data", or one whose string form is five
		      // characters or fewer such as "{}", leaves transaction null while shop and card info
		      // are still parsed.
		      if(!response.isNull("data") && response.getString("data").length()>5){
		    	  JSONObject translog = response.getJSONObject("data");
		    	  Type transactionType = new TypeToken<TransactionDataResp>(){}.getType();
				  transaction = gson.fromJson(translog.toString(), transactionType);
				  Log.e("transaction", translog.toString());
		      }
		      // "businfo" is still required: without it getJSONObject throws, and the failure
		      // reports json_analysis_wrong without the exception text.
		      JSONObject translog = response.getJSONObject("businfo");
			  Log.e("biz", translog.toString());
			  TransactionBizInfoResp bizinfo = null;
			  if (translog != null && !translog.isNull("bid")){
				  Type bizinfoType = new TypeToken<TransactionBizInfoResp>(){}.getType();
				  bizinfo = gson.fromJson(translog.toString(), bizinfoType);
			  }
			  TransactionCardInfoResp cardinfo = null;
			  if (!response.isNull("cardinfo") && response.getString("cardinfo").length()>5){
				  translog = response.getJSONObject("cardinfo");
				  if (translog != null && !translog.isNull("cardid")){
				   Type cardinfoType = new TypeToken<TransactionCardInfoResp>(){}.getType();
			       cardinfo = gson.fromJson(translog.toString(), cardinfoType);
				  }
			  }
			  if (!isInterrupt && listener != null) {
					listener.onFinish(bizinfo,cardinfo,transaction);
			  } else {
					isInterrupt = false;
			  }
		     }else{
		      if (!isInterrupt && listener != null) {
		       listener.onFailed(reason);
		      } else {
		       isInterrupt = false;
		      }
		     }
		    }catch(Exception ex) {
		     if (!isInterrupt && listener != null) {
		     listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
		    } else {
		     isInterrupt = false;
		    }
		   }
		  }
		   
		  @Override
		  public void onFailure(Throwable e, String content) {
		   super.onFailure(e, content);
		   if (!isInterrupt && listener != null) {
		    listener.onFailed(content);
		   }else {
		    isInterrupt = false;
		   }
		  }
		 });
		}
	
	/**
	 * Confirms a pending transaction. The number is sent as "TransactionNo" for payments but as
	 * "tnum" for points, each to its own endpoint. A null isPayTransaction throws on unboxing
	 * before the request.
	 */
	public void confrimTransaction(String TransactionNo,final Boolean isPayTransaction,final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		String strParam = "";
		try {
			strParam = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		String strUrl = null;
		if (isPayTransaction) {
			params.put("TransactionNo", TransactionNo);
			strUrl = "https://api.membercard.example/v1/transaction/confirmtrsrequest" + strParam;
		}else {
			params.put("tnum", TransactionNo);
			strUrl = "https://api.membercard.example/v1/pointstransaction/confirmtrsrequest" + strParam;
		}
		Log.i("service", strUrl);
		client.post(strUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						if (!isInterrupt && listener != null) {
							// On success the listener gets only the localized transaction_success
							// text; no response fields are passed on.
							listener.onFinish(context.getResources().getString(R.string.transaction_success));
						} else {
							isInterrupt = false;
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * Loads the temporary card for bid and tcid and reports onFinish(tempcard, tempMember,
	 * cardinfo), where cardinfo is the "old_card_info" block when the response carries one.
	 */
	public void getTempMemberInfo(String bid,String tcid,final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);
		String strParam = "";
		try {
			strParam = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		String strUrl = "https://api.membercard.example/v1/membercard/gettempcardinfo" + strParam;
		Log.i("service", strUrl);
		client.post(strUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						// "temp_card_info" and "temp_member_info" are both required. Either one
						// missing throws into the catch, whose message then carries the
						// exception's localized text.
						JSONObject info = response.getJSONObject("temp_card_info");
						Type tempcardType = new TypeToken<TransactionCardInfoResp>(){}.getType();
						TransactionCardInfoResp tempcard = gson.fromJson(info.toString(), tempcardType);
						Log.e("tempcard", info.toString());
						info = response.getJSONObject("temp_member_info");
						Type tempMemberType = new TypeToken<TransactionTempResp>(){}.getType();
						TransactionTempResp tempMember = gson.fromJson(info.toString(), tempMemberType);
						Log.e("tempMember", info.toString());
						TransactionCardInfoResp cardinfo = null;
						// "old_card_info" follows the optional rule used elsewhere: a null value,
						// or a string form of five characters or fewer, yields a null cardinfo.
						if (!response.isNull("old_card_info") && response.getString("old_card_info").length()>5){
							info = response.getJSONObject("old_card_info");
							if(info != null && !info.isNull("cardid")){
								Type oldcardType = new TypeToken<TransactionCardInfoResp>(){}.getType();
								cardinfo = gson.fromJson(info.toString(), oldcardType);
							}
						}
						// A null from either mandatory mapping turns a result of "0" into onFailed
						// with the server's reason.
						if(tempcard == null || tempMember == null){
							if (!isInterrupt && listener != null) {
								listener.onFailed(reason);
							} else {
								isInterrupt = false;
							}
						}else{
							if (!isInterrupt && listener != null) {
								listener.onFinish(tempcard,tempMember,cardinfo);
							} else {
								isInterrupt = false;
							}
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong) + ex.getLocalizedMessage());
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
	}
	
	/**
	 * Posts bid and tcid to the transfer endpoint. Success reports the localized
	 * recommend_card_get_success text.
	 */
	public void transferCard(String bid,String tcid,final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);
	    // The replace flag is fixed at "1"; callers cannot choose another value.
	    params.put("isreplacecard", "1");
		String strParam = "";
		try {
			strParam = TokenHelper.FetchToken(context);
		} catch (Exception e) {

		}
		String strUrl = "https://api.membercard.example/v1/membercard/transfercard" + strParam;
		Log.i("service", strUrl);
		client.post(strUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.i("service", response.toString());
				try {
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();
					if (result.equalsIgnoreCase("0")){
						if (!isInterrupt && listener != null) {
							listener.onFinish(context.getResources().getString(R.string.recommend_card_get_success));
						} else {
							isInterrupt = false;
						}
					}else{
						if (!isInterrupt && listener != null) {
							listener.onFailed(reason);
						} else {
							isInterrupt = false;
						}
					}
				}catch(Exception ex) {
					if (!isInterrupt && listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					} else {
						isInterrupt = false;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				if (!isInterrupt && listener != null) {
					listener.onFailed(content);
				}else {
					isInterrupt = false;
				}
			}
		});
	}
}
