/*
 * Stores app state in private SharedPreferences. Most values share one file named by
 * SHAREPREFENCENAME: the login token, account, remember-me flag, cached card lists, and sync and
 * version markers. Guidance-page flags and update times live in two other files. Objects are
 * written as Gson JSON strings through setStringValue and read back with getStringValue plus a
 * TypeToken for the concrete type. Each setter commits synchronously and returns commit's result.
 * IsLogin only reports true after saveAccount has stored a non-null account.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.CardStoreResp;
import com.fennonor.app.entity.RememberEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class SharePreferenceHelper {

    /**
     * Name of the shared preference file that every key in this class except GUIDANCE_PAGE and
     * LOCALUPDATETIMES is stored in.
     */
    public static final String SHAREPREFENCENAME = "Cardtoon";    //文件名
    public static final String Login_TOKEN = "Cardtoon_Token";
    public static final String CARDTOON_ACCOUNT = "Cardtoon_Account";
    public static final String CARDTOON_REMEMBER = "Cardtoon_Remember";
    public static final String CARDTOON_LAUGH_CACHE_CARDLIST = "Cardtoon_laugh_cache_CardList";
    public static final String CURRENT_PAGE_CANCEL_SETTING_PSD = "CURRENT_PAGE_CANCEL_SETTING_PSD";
    public static final String INTRO = "Cardtoon_INTRO";
    public static final String CARDTOON_REMEMBER_ENTITY = "Cardtoon_Remember_Entity";
    public static final String CARDTOON_REG_ENTITY = "Cardtoon_Reg_Entity";
    public static final String SYNCVERSIONCODE = "Cardtoon_syncversioncode";
    /**
     * Read by TokenHelper.FetchToken as the device query parameter.
     */
    public static final String mDeviceID = "mDeviceID";
    /**
     * Used as a separate preference file name by getGuidancePage and setGuidancePage, not as a key
     * in the main file.
     */
    public static final String GUIDANCE_PAGE  = "GUIDANCE_PAGE";
    /**
     * Also a file name rather than a key: getLastUpdateTime and clearLastUpdateTime open a file
     * with this name.
     */
    public static final String LOCALUPDATETIMES  = "LOCALUPDATETIMES";

    public static final String FIRST_LOGIN_SUCCEED = "FIRST_LOGIN_SUCCEED";

    /**
     * A key that was never written comes back as the empty default from getStringValue, so on
     * first run this returns the fixed fallback instead.
     */
    public static String getLocalSyncVersion(Context aCtx) {
        String localSyncVersion = getStringValue(aCtx, SYNCVERSIONCODE);
        if (StringUtils.isEmpty(localSyncVersion)) {
            localSyncVersion = "20130401121212";
        }
        return localSyncVersion;
    }

    public static void updateLocalSyncVersion(Context aCtx) {
        Date currentData = new Date();
        // The current time is formatted with DateUtils.DATE_FORMAT_DB; if that yields an empty
        // string nothing is written and the previous version stays.
        String tmpVersion = DateUtils.getStringDate(currentData, DateUtils.DATE_FORMAT_DB);
        if(!StringUtils.isEmpty(tmpVersion)) {
            setStringValue(aCtx, SYNCVERSIONCODE, tmpVersion);
        }
    }

    /**
     * Never returns null; callers such as TokenHelper get an empty string when no token has been
     * saved.
     */
    public static String getToken(Context aCtx) {
        String token = getStringValue(aCtx, Login_TOKEN);
        return token == null ? "" : token;
    }

    public static void updateToken(String aToken, Context aCtx) {
        // A null token is stored as an empty string, so getToken and the request query see an
        // empty token field.
        if (aToken == null) {
            setStringValue(aCtx, Login_TOKEN, "");
        } else {
            setStringValue(aCtx, Login_TOKEN, aToken);
        }
    }

    /**
     * A null account writes an empty string in place of the JSON. The returned true does not
     * reflect the result of the underlying commit.
     */
    public static boolean saveAccount(Context aCtx, Account aAccount) {
        Gson gson = new Gson();
        if (aAccount == null) {
            setStringValue(aCtx, CARDTOON_ACCOUNT, "");
        } else {
            setStringValue(aCtx, CARDTOON_ACCOUNT, gson.toJson(aAccount));
        }

        return true;
    }

    public static Account GetAccount(Context aCtx) {
        String jsonString = getStringValue(aCtx, CARDTOON_ACCOUNT);
        Account tmp;

        // When the key was never written, getStringValue returns its "" default and this branch
        // returns null; otherwise the string is parsed as JSON.
        if (jsonString == ""){
            tmp = null;
        }
        else {
            // The anonymous TypeToken subclass captures the concrete type so Gson can build an
            // Account from the JSON.
            Type mtype = new TypeToken<Account>() {
            }.getType();
            Gson gson = new Gson();
            tmp = gson.fromJson(jsonString, mtype);
        }

        return tmp;
    }

    public static Boolean IsLogin(Context aCtx) {
        // Login state is inferred only from a stored Account; the token is not consulted.
        Account entity = GetAccount(aCtx);
        if (entity == null) {
            return false;
        }

        return true;
    }

    public static Boolean getRememberMe(Context aCtx) {
        // Stored codes: 1 means remember, 2 means don't. 0, the default for a never-written key,
        // and any other value also mean remember, so remember-me is on until
        // updateRememberMe(false) writes 2.
        int rememberData = getIntValue(aCtx, CARDTOON_REMEMBER);
        if (rememberData == 0) {
            return true;
        } else if (rememberData == 1) {
            return true;
        } else if (rememberData == 2) {
            return false;
        }

        return true;
    }

    public static void updateRememberMe(Boolean aRemmeber, Context aCtx) {
        // Only 1 or 2 is ever written. aRemmeber is unboxed here, so a null argument throws
        // NullPointerException.
        if (!aRemmeber) {
            setIntValue(aCtx, CARDTOON_REMEMBER, 2);
        } else {
            setIntValue(aCtx, CARDTOON_REMEMBER, 1);
        }
    }

    /**
     * Same scheme as saveAccount: JSON for an entity, an empty string for null, and true returned
     * either way.
     */
    public static boolean saveRememberEntiy(Context aCtx, RememberEntity aEntity) {
        Gson gson = new Gson();
        if (aEntity == null) {
            setStringValue(aCtx, CARDTOON_REMEMBER_ENTITY, "");
        } else {
            setStringValue(aCtx, CARDTOON_REMEMBER_ENTITY, gson.toJson(aEntity));
        }

        return true;
    }

    public static RememberEntity GetRememberEntity(Context aCtx) {
        String jsonString = getStringValue(aCtx, CARDTOON_REMEMBER_ENTITY);
        RememberEntity tmp;

        if (jsonString == "") {
            tmp = null;
        } else {
            Type mtype = new TypeToken<RememberEntity>() {
            }.getType();
            Gson gson = new Gson();
            tmp = gson.fromJson(jsonString, mtype);
        }

        return tmp;
    }

    /**
     * Stores any list under the caller's key. A null list writes nothing and returns false,
     * leaving the old value in place, unlike saveCardListResp. The element type is erased, so
     * reading it back needs a TypeToken for the concrete list type.
     */
    public static <T> boolean saveCacheData(Context aCtx, String key, List<T> entityList) {
        if(entityList == null) {
            return false;
        } else {
            Gson gson = new Gson();
            String jsonString = gson.toJson(entityList);
            setStringValue(aCtx, key, jsonString);
            return true;
        }
    }

    /**
     * commit writes to disk synchronously and returns whether it succeeded. Each call reopens the
     * same named file, so all helpers in the app see one store.
     */
    public static Boolean setStringValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static String getStringValue(Context context, String key) {
        // A missing key yields "", which the object getters in this class treat as "nothing
        // stored".
        return context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static Boolean setIntValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
        // Returns 0 for a missing key, which getRememberMe counts as "remember".
        return sp.getInt(key, 0);
    }

    public static Boolean setLongValue(Context context, String key, Long value) {
        // value is unboxed by putLong, so null throws NullPointerException.
        SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static Long getLongValue(Context context, String key) {
        // Returns -1 when the key has never been written.
        return context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE).getLong(key, -1L);
    }

    public static Boolean getGuidancePage(Context context, String page) {
        // Each page string is its own boolean key in the guidance file. It stays false until
        // setGuidancePage marks it true, and no method here resets it.
        SharedPreferences sp = context.getSharedPreferences(GUIDANCE_PAGE, Context.MODE_PRIVATE);
        return sp.getBoolean(page, false);
    }

    public static Boolean setGuidancePage(Context context, String page) {
        SharedPreferences sp = context.getSharedPreferences(GUIDANCE_PAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(page, true);
        return edit.commit();
    }

    //本地所有更新时间
    public static String getLastUpdateTime(Context context, String bid) {

        // Update times are kept per bid in their own file and default to "0". The only write this
        // class performs there is the full wipe in clearLastUpdateTime.
        SharedPreferences sp = context.getSharedPreferences(LOCALUPDATETIMES, Context.MODE_PRIVATE);
        return sp.getString(bid, "0");
    }

    public static Boolean clearLastUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCALUPDATETIMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in the update-times file only; the main preference file is
        // untouched.
        editor.clear();
        return editor.commit();
    }

    public static boolean saveCardListResp(Context aCtx, List<CardStoreResp> aEntity,String key) {
        Gson gson = new Gson();
        // A null list is stored as an empty string, which GetCardListResp turns back into null.
        if (aEntity == null) {
            setStringValue(aCtx, key, "");
        } else {
            setStringValue(aCtx,key, gson.toJson(aEntity));
        }

        return true;
    }

    public static List<CardStoreResp> GetCardListResp(Context aCtx,String key) {
        String jsonString = getStringValue(aCtx, key);
        List<CardStoreResp> tmp;

        // Empty or missing data returns null rather than an empty list, so callers must check for
        // null.
        if (StringUtils.isEmpty(jsonString)) {
            tmp = null;
        } else {
            // The TypeToken carries List<CardStoreResp> so Gson builds CardStoreResp elements
            // instead of generic maps.
            Type mtype = new TypeToken<List<CardStoreResp>>() {
            }.getType();
            Gson gson = new Gson();
            tmp = gson.fromJson(jsonString, mtype);
        }

        return tmp;
    }

    public static boolean saveAccountRegEntity(Context aCtx, AccountRegEntity aEntity) {
        Gson gson = new Gson();
        // Same scheme as saveAccount, under CARDTOON_REG_ENTITY.
        if (aEntity == null) {
            setStringValue(aCtx, CARDTOON_REG_ENTITY, "");
        } else {
            setStringValue(aCtx, CARDTOON_REG_ENTITY, gson.toJson(aEntity));
        }

        return true;
    }

    public static AccountRegEntity GetAccountRegEntity(Context aCtx) {
        String jsonString = getStringValue(aCtx, CARDTOON_REG_ENTITY);
        AccountRegEntity tmp;

        // Returns null when the key was never written, as in GetAccount.
        if (jsonString == "") {
            tmp = null;
        } else {
            Type mtype = new TypeToken<AccountRegEntity>() {
            }.getType();
            Gson gson = new Gson();
            tmp = gson.fromJson(jsonString, mtype);
        }

        return tmp;
    }


    public static final String SHARETYPE = "ShareType";


    public static final String WEIBOATHORURL = "weiboathorurl";        //微博授权的url地址
    public static final String WEIBONICKNAME = "weiboenickname";        //微博授权后的用户昵称
    public static final String WEIBOEXPIRESSIN = "weiboexpirssin";        //微博失效的时间
    public static final String FACEBOOKUSERID = "facebookuserid";        //FB唯一ID
    public static final String FACEBOOKACCESSTOKEN = "facebookaccesstoken";    //FB token
    public static final String FACEBOOKEXPIRESSIN = "facebookexpirssin";        //FB失效时间
    public static final String FACEBOOKUSERNAME = "facebookusername";    //FB用户名
    public static final String FACEBOOKEMAIL = "facebookuseremail";    //FB邮箱
    public static final String FACEBOOKUSERIMAGE = "facebookuserimage";    //FB用户头像
    public static final String LANGUAGETYPE = "LanguageType";        //语言类型
    public static final String SHAREWAY = "shareway";        //分享方式
    public static final String SELECTWAY = "selectway";    //选择方式
    public static final String SELECTBACK = "selectback";    //选择背景
    public static final String CLIENTURLPATH = "ClientUrlPath";        //更新路径
    /**
     * Written by UpdateVersionHelper.checkUpdate when the server reports a newer version, together
     * with CLIENTURLPATH.
     */
    public static final String SERVERVERSIONNUM = "ServerVersionNum";        //服务器版本号
    /**
     * Parsed as an integer by UpdateVersionHelper.checkUpdate; a missing or non-numeric value
     * makes it assume local version 1.
     */
    public static final String LOCALVERSIONNUM = "LocalVersionNum";        //本地版本



    // 保存用户是否已登录
    public static final String ISLOGINACTIVITY = "ISLOGINACTIVITY";
}
