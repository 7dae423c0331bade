/*
 * Wraps the card, transaction and self-built card endpoints of one HTTP API. Each public method
 * builds form parameters, appends a token query string from TokenHelper, posts asynchronously
 * through the inherited client, and answers through a listener callback rather than a return
 * value. Every success handler reads "result" and "reason" and treats a result of "0" as success.
 * Where a payload is expected, the handler turns it into entity objects with the inherited Gson
 * instance before calling onFinish; otherwise it calls onFailed. List calls hand back the server's
 * last_datetime and last_id as a paging cursor, and the inherited isInterrupt flag is shared by
 * every request made through one instance.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fennonor.app.entity.BizSwitchResp;
import com.fennonor.app.entity.CardListResp;
import com.fennonor.app.entity.CardResp;
import com.fennonor.app.entity.ConsumeListResp;
import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.app.entity.OfflineCardResp;
import com.fennonor.app.entity.PointConsumeListResp;
import com.fennonor.app.entity.SalesPromotionListResp;
import com.fennonor.app.entity.SubBranchListResp;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetMultilParamsListener;
import com.fennonor.app.wcf.listener.GetOffLineCardListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own and relies on the inherited context, client, gson and isInterrupt.
 * The methods can be called in any order, but all requests in flight on one instance share a
 * single interrupt flag.
 */
public class CardService extends BaseService {


    /**
     * Every method later reads the inherited context field, both for the token lookup and to
     * resolve the localized messages sent to listeners.
     */
    public CardService(Context context){
        super(context);
    }

    /**
     * 获取指定条数的卡
     * @param last_datetime 上次请求完成的datetime
     * @param last_id  上次请求完成的id
     * @param limits 本次请求的办卡条数
     */
    public void getCardList(String last_datetime, String last_id, String limits, final GetListListener<CardListResp> listener){
        // The cursor values are sent unchanged. To fetch the following page, pass back the
        // lasttime and lastid that the previous onFinish received.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        // Initialised to empty so that a failed token lookup leaves a usable value for both the
        // URL and the log line below.
        String getParamString = "";

        // FetchToken returns a suffix that is appended directly to the URL. Any exception is
        // swallowed, so getParamString stays empty and the request is sent with no token suffix.
        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // The token travels in the URL itself, while the paging values travel in the POST body
        // built above.
        String requestUrl = "https://api.cardapp.example/v1/membercard/cardlist2"+getParamString;
        // Logs the URL with the token suffix cut off. substring keeps length minus suffix-length
        // characters: a 60-character URL with a 20-character suffix logs characters 0 to 39, which
        // is the bare endpoint. When the suffix is empty, the whole URL is logged.
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        // The anonymous handler captures the final listener, and the inherited isInterrupt is read
        // and written from inside it when the reply arrives, not when the request is made.
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // The full response body is logged before any parsing, whatever the result code.
                Log.i("cardapp",response.toString());
                try {
                    // JSONObject.get throws when "result" or "reason" is absent. That exception
                    // lands in the catch below, so the caller gets json_analysis_wrong rather than
                    // a server reason. "reason" is read even on success but is only used on the
                    // failure paths.
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    // Comparing with "0" ignoring case is the same as plain equality for a digit.
                    // Any other value, such as "1", goes to onFailed with the server's reason.
                    if(result.equalsIgnoreCase("0")){
                        // The list is read from "CardList". getJSONArray throws if that key is
                        // missing or is not an array, and the cursor fields read next are required
                        // in the same way.
                        JSONArray entityJson = response.getJSONArray("CardList");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<CardListResp>, so Gson builds CardListResp elements instead of
                        // generic maps.
                        Type entityType = new TypeToken<List<CardListResp>>(){}.getType();
                        List<CardListResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        // An empty array becomes an empty list, which still counts as success and
                        // reaches onFinish. Only a null from Gson falls through to onFailed with
                        // the server reason.
                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            // If isInterrupt is set, this reply is dropped without notice and the
                            // flag is cleared. Whichever method's reply arrives first consumes the
                            // interrupt. With a null listener, the else branch also runs and just
                            // writes false.
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                // onFinish receives the time before the id. Keep that order in
                                // mind when mapping the values back to the next call's
                                // last_datetime and last_id arguments.
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Any exception in the block above, including a Gson failure on a single
                    // element, is reported only as the localized json_analysis_wrong text. The
                    // exception itself is discarded.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // Transport or HTTP errors pass the raw response text straight to onFailed, under
                // the same interrupt check as the success path.
                super.onFailure(throwable, responseString);
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /**************************************** 我的实体卡包 **************************************/
    public void getMyEntityCardList(String last_datetime, String last_id, String limits, final GetListListener<MyEntityCardResp> listener){
        // Same request and reply flow as getCardList, but against the offline-card list endpoint,
        // with elements parsed as MyEntityCardResp.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        // Token handling and URL logging follow getCardList exactly.
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        String requestUrl = "https://api.cardapp.example/v1/membercard/offlinecardlist"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // The array key is "CardList" here too, even though the elements are
                        // self-built entity cards.
                        JSONArray entityJson = response.getJSONArray("CardList");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        // The TypeToken must name the same element type as the listener's generic
                        // parameter so that onFinish receives MyEntityCardResp objects.
                        Type entityType = new TypeToken<List<MyEntityCardResp>>(){}.getType();
                        List<MyEntityCardResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        // As with the online list, an empty result is delivered as an empty list
                        // rather than as a failure.
                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // Network failures report the raw response text, subject to the interrupt flag.
                super.onFailure(throwable, responseString);
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /************************************* 根据条件搜索实体卡 ***********************************/
    public void searchMyEntityCardList(String last_datetime, String last_id, String limits, String skey, final GetListListener<MyEntityCardResp> listener){
        // Sends the search key skey along with the usual cursor values, so search results page the
        // same way getMyEntityCardList does.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        params.put("skey",skey);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the offline-card search endpoint. The reply shape is the same as the plain
        // offline list.
        String requestUrl = "https://api.cardapp.example/v1/membercard/offlinecardsearch"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Search results are also read from "CardList" and parsed with the same
                        // MyEntityCardResp type as the plain list.
                        JSONArray entityJson = response.getJSONArray("CardList");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        Type entityType = new TypeToken<List<MyEntityCardResp>>(){}.getType();
                        List<MyEntityCardResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            // Same interrupt gate: a pending interrupt is consumed here instead of
                            // notifying the caller.
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Parse failures on search results use the same json_analysis_wrong text as
                    // every other call.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /************************ 获取线上卡优惠信息列表 **********************************/
    public void getSalesPromotionList(String bid,String last_datetime, String last_id, String limits, final GetListListener<SalesPromotionListResp> listener){
        // bid is sent alongside the cursor values to scope the promotion messages. The paging
        // behaves as in the other list calls.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        params.put("bid",bid);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the online-card message endpoint under bizmessage rather than membercard.
        String requestUrl = "https://api.cardapp.example/v1/bizmessage/getonlinecardmsg2"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Promotions are read from "CardList" as well and parsed into
                        // SalesPromotionListResp.
                        JSONArray entityJson = response.getJSONArray("CardList");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        Type entityType = new TypeToken<List<SalesPromotionListResp>>(){}.getType();
                        List<SalesPromotionListResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        if(lists!=null){
                            if(!isInterrupt && listener!=null){
                                // Unlike the other list calls, the cursor id is logged only when a
                                // listener is about to be notified, and with a label.
                                Log.i("cardapp", "lastid = "+lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Any key or element that fails to parse yields the generic parse-error
                    // message, not the server's reason.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // HTTP-level failure hands over the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /**
     * 按关键字搜索指定条数的卡
     * @param skey 搜索关键字
     * @param last_datetime 上次请求完成的datetime
     * @param last_id  上次请求完成的id
     * @param limits 本次请求的办卡条数
     */
    public void getSearchCard(String skey, String last_id, String last_datetime, String limits, final GetListListener<CardListResp> listener){
        // Parameter order differs from getCardList: last_id comes before last_datetime in the
        // signature. Passing them in getCardList's order would send each value under the other
        // key.
        RequestParams params = new RequestParams();
        params.put("skey",skey);
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the online-card search endpoint. The reply carries CardListResp items in
        // "CardList", the same as the unfiltered list.
        String requestUrl = "https://api.cardapp.example/v1/membercard/searchcard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Parsing and the empty-versus-null rule are identical to getCardList.
                        JSONArray entityJson = response.getJSONArray("CardList");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        Type entityType = new TypeToken<List<CardListResp>>(){}.getType();
                        List<CardListResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            // A pending interrupt suppresses this search result and is cleared.
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Exceptions raised while reading the search reply become the
                    // json_analysis_wrong message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Network errors pass through the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }


    /**
     * Fetches one card's details. The keys are "cardID" and "cardType", spelled differently from
     * the "cardId" key used by the delete and update calls.
     */
    public void getCardInfo(String cardid,String cardtype,final GetMultilParamsListener listener){
        RequestParams params = new RequestParams();
        params.put("cardID",cardid);
        params.put("cardType",cardtype);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the single-card info endpoint, which getOfflineCardInfo also uses.
        String requestUrl = "https://api.cardapp.example/v1/membercard/getcardinfo"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // "Card" is required. If it is absent, getJSONObject throws and the caller
                        // gets json_analysis_wrong even though the result was "0".
                        JSONObject entityJson = response.getJSONObject("Card");

                        Type entityType = new TypeToken<CardResp>() {
                        }.getType();
                        CardResp cardResp = gson.fromJson(entityJson.toString(), entityType);
                        // Both extras start as null and stay null unless the reply supplies them.
                        List<SubBranchListResp> branchList = null;
                        BizSwitchResp bizSwitchResp = null;

                            // isNull is true both for a missing key and for an explicit JSON null,
                            // so bizswitch is optional and reaches onFinish as null when not sent.
                            if (!response.isNull("bizswitch")) {
                                JSONObject bizswitchjson = response.getJSONObject("bizswitch");
                                Type bizswitchType = new TypeToken<BizSwitchResp>() {

                                }.getType();
                                bizSwitchResp = gson.fromJson(bizswitchjson.toString(), bizswitchType);
                            }
                            // branch is optional in the same way. When present, it must be an
                            // array of objects that Gson can map to SubBranchListResp.
                            if (!response.isNull("branch")) {
                                JSONArray branchJsonArray = response.getJSONArray("branch");
                                Type branchType = new TypeToken<List<SubBranchListResp>>() {
                                }.getType();
                                branchList = gson.fromJson(branchJsonArray.toString(), branchType);
                            }

                            // Success depends only on the card. A null card fails with the server
                            // reason, even if bizswitch or branch parsed.
                            if (cardResp != null) {
                                if (!isInterrupt && listener != null) {
                                    // The listener gets three values at once: the card, the switch
                                    // settings (possibly null) and the branch list (possibly
                                    // null).
                                    listener.onFinish(cardResp, bizSwitchResp, branchList);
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

                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Only this handler prints the stack trace before reporting the parse error.
                    e.printStackTrace();
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Failure handling matches the list calls.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }
    /******************************* 查询线下自建实体卡详情 ***************************************/
    public void getOfflineCardInfo(String cardid,String cardtype,final GetOffLineCardListener<OfflineCardResp> listener){
        // Uses the same getcardinfo endpoint and the same cardID and cardType keys as getCardInfo.
        // It reads only "Card", as an OfflineCardResp, and ignores bizswitch and branch.
        RequestParams params = new RequestParams();
        params.put("cardID",cardid);
        params.put("cardType",cardtype);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        String requestUrl = "https://api.cardapp.example/v1/membercard/getcardinfo"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // A missing "Card" object throws and is reported as a parse error.
                        JSONObject entityJson = response.getJSONObject("Card");
                        Type entityType = new TypeToken<OfflineCardResp>(){}.getType();
                        OfflineCardResp offlineCard = gson.fromJson(entityJson.toString(),entityType);

                        // A null parse result goes to onFailed with the server reason. Otherwise
                        // the single card goes to onFinish.
                        if(offlineCard!=null){
                            if(!isInterrupt && listener!=null){
                                listener.onFinish(offlineCard);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Parse failures use the shared generic message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Transport failures report the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /*********************************************** 获取指定条数的积分消费记录 ****************************************************************/
    public void getPointConsumeList(String bid, String last_datetime, String last_id, String limits, String cid, final GetListListener<PointConsumeListResp> listener){
        // cid is sent in addition to bid and the cursor values.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        params.put("bid",bid);
        params.put("cid",cid);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the points transaction list endpoint.
        String requestUrl = "https://api.cardapp.example/v1/pointstransaction/trslist"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Records come back under "data" rather than "CardList". A reply that uses
                        // "CardList" would throw here and be reported as a parse error.
                        JSONArray entityJson = response.getJSONArray("data");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        // Elements are parsed as PointConsumeListResp, with the same
                        // empty-list-is-success rule as the card lists.
                        Type entityType = new TypeToken<List<PointConsumeListResp>>(){}.getType();
                        List<PointConsumeListResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            // The cursor from this reply is passed on as time then id, as in the
                            // other list calls.
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Parsing errors produce json_analysis_wrong.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // HTTP failures pass along the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }


    /******************************* 查询卡片的消费记录 ***********************************/
    public void getConsumeList(String bid, String last_datetime, String last_id, String limits, final GetListListener<ConsumeListResp> listener){
        // Same as getPointConsumeList but without cid, against the general transaction list
        // endpoint.
        RequestParams params = new RequestParams();
        params.put("last_datetime",last_datetime);
        params.put("last_id",last_id);
        params.put("limits",limits);
        params.put("bid",bid);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        String requestUrl = "https://api.cardapp.example/v1/transaction/trslist"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Records are read from "data" and parsed as ConsumeListResp.
                        JSONArray entityJson = response.getJSONArray("data");
                        String lastid = response.get("last_id").toString();
                        String lasttime = response.get("last_datetime").toString();
                        Type entityType = new TypeToken<List<ConsumeListResp>>(){}.getType();
                        List<ConsumeListResp> lists = gson.fromJson(entityJson.toString(),entityType);

                        if(lists!=null){
                            Log.i("cardapp",lastid);
                            // A pending interrupt swallows this page and is reset.
                            if(!isInterrupt && listener!=null){
                                Log.i("cardapp",lastid);
                                listener.onFinish(lists,lasttime,lastid);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Any failure to read the reply is reported with the generic parse-error
                    // message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Network failures report the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /******************************** 删除会员卡 ************************************/
    public void removeOnlineCard(String cardId, final PostRecordResponseListener listener){
        // Only "cardId" is sent. The reply carries no payload that is read, so success is
        // signalled by a fixed localized message rather than by the server's reason.
        RequestParams params = new RequestParams();
        params.put("cardId",cardId);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the online-card removal endpoint.
        String requestUrl = "https://api.cardapp.example/v1/membercard/removeonlinecard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    // A result of "0" is the only check. Nothing else in the reply is inspected.
                    if(result.equalsIgnoreCase("0")){
                        if(!isInterrupt && listener!=null){
                            // The success text comes from resources, so it does not change with
                            // the server response.
                            listener.onFinish(context.getResources().getString(R.string.laugh_del_card_success));
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Even for a delete, a reply missing "result" or "reason" is reported as a
                    // parse error.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Transport failures report the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /******************************* 删除线下自建实体卡 ***************************************/
    public void removeOfflineCard(String cardId, final PostRecordResponseListener listener){
        // Same shape as removeOnlineCard, but posts to the offline-card removal endpoint.
        RequestParams params = new RequestParams();
        params.put("cardId",cardId);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        String requestUrl = "https://api.cardapp.example/v1/membercard/removeofflinecard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        if(!isInterrupt && listener!=null){
                            // The success message is the same resource string as for online
                            // removal.
                            listener.onFinish(context.getResources().getString(R.string.laugh_del_card_success));
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Missing keys in the reply become the generic parse-error message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // The raw failure text is passed on, subject to the interrupt flag.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /**
     * 删除指定的消费记录
     * @param tid 交易id
     */
    public void removeConsumeRecord(String tid, final PostRecordResponseListener listener){
        // tid is the only parameter. There is no cursor or card id.
        RequestParams params = new RequestParams();
        params.put("tid",tid);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the transaction delete endpoint.
        String requestUrl = "https://api.cardapp.example/v1/transaction/delete"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        if(!isInterrupt && listener!=null){
                            // On success the listener receives the generic delete_success text
                            // instead of a card-specific message.
                            listener.onFinish(context.getResources().getString(R.string.delete_success));
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // A reply that cannot be read is reported as a parse error.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // HTTP failures pass the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /********************************* 我的实体卡：删除卡 ***************************************/
    public void deleteCard(String cardID, final GetOneRecordListener<String> listener) {
        // Posts to the same removeofflinecard endpoint with the same cardId key as
        // removeOfflineCard. It differs only in listener type and in its success message.
        RequestParams params = new RequestParams();
        params.put("cardId", cardID);
        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }

        // The token suffix and logging follow the same pattern as every other call.
        String requestUrl = "https://api.cardapp.example/v1/membercard/removeofflinecard" + getParamString;
        Log.i("cardapp", requestUrl.substring(0, requestUrl.length() - getParamString.length()));
        client.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp", response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        if (!isInterrupt && listener != null) {
                            // Uses the modification_card_del_card_success string instead of
                            // laugh_del_card_success.
                            listener.onFinish(context.getResources().getString(R.string.modification_card_del_card_success));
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
                    // A reply missing required keys reports json_analysis_wrong.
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
                // Transport errors report the raw response text.
                if (!isInterrupt && listener != null) {
                    listener.onFailed(responseString);
                } else {
                    isInterrupt = false;
                }
            }
        });
    }

    /******************************* 提交自建卡信息 ***************************************/
    public void submitCardInfo(MyEntityCardResp cardResp, Boolean isTempalte, final GetOneRecordListener<String> listener){
        // _path is the external storage root as a string. It is used below to tell local image
        // files apart from values that are sent as text.
        String _path = "" + Environment.getExternalStorageDirectory();
        RequestParams params = new RequestParams();
        // The card fields are packed into one JSON string under "card". org.json's put with a null
        // value removes the key, so null fields are left out rather than sent as null.
        JSONObject jsonObject = new JSONObject();
        // cardResp must not be null. A NullPointerException caught here would happen again at the
        // image checks below and escape to the caller before any request is sent.
        try {
            jsonObject.put("cardname",cardResp.getCardname());
            jsonObject.put("expriationtime",cardResp.getExpriationtime());
            jsonObject.put("memo",cardResp.getMemo());
            jsonObject.put("cardnum", cardResp.getCardnum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("card",jsonObject.toString());
        // The back image has three cases. Null or empty sends an empty string. A value whose
        // trimmed text does not contain the storage root is sent as plain text. A value that does
        // contain it, for example "/storage/emulated/0/DCIM/b.jpg" with root
        // "/storage/emulated/0", is uploaded as a file part.
        if(cardResp.getBackimageurl()!=null && cardResp.getBackimageurl().length()>0) {
            if(!cardResp.getBackimageurl().trim().contains(_path)){
                params.put("backimageurl", cardResp.getBackimageurl());
            }
            else{
                try {
                    // The File is built from the untrimmed value. If it cannot be found, the
                    // exception is only logged and backimageurl is left out of the request
                    // entirely.
                    params.put("backimageurl", new File(cardResp.getBackimageurl()));
                } catch (FileNotFoundException e) {
                    Log.i("updateCardImage","上传图片为空");
                }
            }
        }
        else{
            // An explicit empty value is sent rather than omitting the key.
            params.put("backimageurl", "");
        }

        // The front image follows the same three-way rule as the back image, with the same rule
        // for a missing file.
        if(cardResp.getFrontimageurl()!=null && cardResp.getFrontimageurl().length()>0) {
            if(!cardResp.getFrontimageurl().trim().contains(_path)){
                params.put("frontimageurl", cardResp.getFrontimageurl());
            }
            else{
                try {
                    params.put("frontimageurl", new File(cardResp.getFrontimageurl()));
                } catch (FileNotFoundException e) {
                    Log.i("updateCardImage","上传图片为空");
                }
            }
        }
        else{
            params.put("frontimageurl", "");
        }

        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // When either image was added as a File, loopj sends the body as multipart; with strings
        // only, it is a form post.
        String requestUrl = "https://api.cardapp.example/v1/membercard/addofflinecard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        if(!isInterrupt && listener!=null){
                            // Success returns the add_new_card_success text. Any card data in the
                            // reply is not read here.
                            listener.onFinish(context.getResources().getString(R.string.add_new_card_success));
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Missing "result" or "reason" in the reply becomes the generic parse-error
                    // message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // The raw failure text reaches the listener unless an interrupt is pending.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /******************************* 提交自建卡条形码二维码信息 ***************************************/
    public void submitCardInfo2(MyEntityCardResp cardResp, final GetOneRecordListener<MyEntityCardResp> listener){
        // Creates a card from name and number only. Expiration and memo go into the JSON as empty
        // strings, and both image parameters are empty. It uses the same addofflinecard endpoint
        // as submitCardInfo.
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardname",cardResp.getCardname());
            jsonObject.put("cardnum", cardResp.getCardnum());
            jsonObject.put("expriationtime", "");
            jsonObject.put("memo", "");
            params.put("frontimageurl", "");
            params.put("backimageurl", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No local file check happens here, so the request is always a plain form post.
        params.put("card",jsonObject.toString());


        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // The URL and token handling are identical to submitCardInfo.
        String requestUrl = "https://api.cardapp.example/v1/membercard/addofflinecard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        // Unlike submitCardInfo, success requires an "info" object, which is
                        // parsed into MyEntityCardResp and handed to onFinish. A missing "info" is
                        // reported as json_analysis_wrong even when the result is "0".
                        JSONObject entityCardJson = response.getJSONObject("info");
                        Type entityCardType = new TypeToken<MyEntityCardResp>(){}.getType();
                        MyEntityCardResp entityCardResp = gson.fromJson(entityCardJson.toString(),entityCardType);

                        // A null parse result counts as failure and carries the server reason.
                        if(entityCardResp!=null){
                            if(!isInterrupt && listener!=null){
                                listener.onFinish(entityCardResp);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                        else{
                            if(!isInterrupt && listener!=null){
                                listener.onFailed(reason);
                            }
                            else{
                                isInterrupt = false;
                            }
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // Any parse exception, including one from "info", maps to the generic message.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Transport failures pass along the raw response text.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }

    /******************************* 修改自建会员卡信息 ***************************************/
    public void updateCard(String cardId,MyEntityCardResp cardResp,Boolean isTempalte,final GetOneRecordListener<String> listener){
        // Builds the same "card" JSON and image parameters as submitCardInfo. The extra cardId
        // parameter names the card being changed.
        String _path = "" + Environment.getExternalStorageDirectory();
        RequestParams params = new RequestParams();
        // As in submitCardInfo, null fields drop out of the JSON, and a null cardResp escapes as a
        // NullPointerException at the image checks.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardname",cardResp.getCardname());
            jsonObject.put("expriationtime",cardResp.getExpriationtime());
            jsonObject.put("memo",cardResp.getMemo());
            jsonObject.put("cardnum", cardResp.getCardnum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("card",jsonObject.toString());
        // The key is "cardId", matching the delete calls rather than the "cardID" used by
        // getCardInfo.
        params.put("cardId", cardId);
        // The image rule is the same: empty sends "", a value outside the storage root sends the
        // text, a local path uploads the file, and a missing file omits the field.
        if(cardResp.getBackimageurl()!=null && cardResp.getBackimageurl().length()>0) {
            if(!cardResp.getBackimageurl().trim().contains(_path)){
                params.put("backimageurl", cardResp.getBackimageurl());
            }
            else{
                try {
                    params.put("backimageurl", new File(cardResp.getBackimageurl()));
                } catch (FileNotFoundException e) {
                    Log.i("updateCardImage","上传图片为空");
                }
            }
        }
        else{
            params.put("backimageurl", "");
        }

        // The front image is handled the same way as the back image.
        if(cardResp.getFrontimageurl()!=null && cardResp.getFrontimageurl().length()>0) {
            if(!cardResp.getFrontimageurl().trim().contains(_path)){
                params.put("frontimageurl", cardResp.getFrontimageurl());
            }
            else{
                try {
                    params.put("frontimageurl", new File(cardResp.getFrontimageurl()));
                } catch (FileNotFoundException e) {
                    Log.i("updateCardImage","上传图片为空");
                }
            }
        }
        else{
            params.put("frontimageurl", "");
        }

        String getParamString = "";

        try {
            getParamString = TokenHelper.FetchToken(context);
        }catch (Exception e){
        }

        // Posts to the offline-card update endpoint. It becomes multipart whenever a local image
        // file was attached.
        String requestUrl = "https://api.cardapp.example/v1/membercard/updateofflinecard"+getParamString;
        Log.i("cardapp",requestUrl.substring(0,requestUrl.length()-getParamString.length()));
        client.post(requestUrl,params,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("cardapp",response.toString());
                try {
                    String result = response.get("result").toString();
                    String reason = response.get("reason").toString();
                    if(result.equalsIgnoreCase("0")){
                        if(!isInterrupt && listener!=null){
                            // Success returns the modification_card_modify_card_success text. The
                            // reply body is not otherwise used.
                            listener.onFinish(context.getResources().getString(R.string.modification_card_modify_card_success));
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                    else{
                        if(!isInterrupt && listener!=null){
                            listener.onFailed(reason);
                        }
                        else{
                            isInterrupt = false;
                        }
                    }
                }catch (Exception e){
                    // A reply missing the result keys reports json_analysis_wrong.
                    if(!isInterrupt && listener!=null){
                        listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                    }
                    else{
                        isInterrupt = false;
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // HTTP failures report the raw response text, under the shared interrupt check.
                if(!isInterrupt && listener!=null){
                    listener.onFailed(responseString);
                }
                else{
                    isInterrupt = false;
                }
            }
        });
    }
}
