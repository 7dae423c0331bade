/*
 * Checks the server for a newer app version and offers the upgrade. checkUpdate posts to the
 * version endpoint with TokenHelper's query and parses the result. It compares the server's
 * versionid with the stored LOCALVERSIONNUM. When the server is newer, it saves the server version
 * and download path, calls the listener's onFinish, then opens showUpgrade's dialog, whose
 * positive button hands off to ApkHelper. Most other outcomes call onFailed with the same "up to
 * date" message: equal versions, a non-zero result, a parse error or a network failure.
 */
package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.fennonor.app.entity.VersionResp;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UpdateVersionHelper {

    /**
     * Used for preferences, the token, resources and the dialog, so showUpgrade needs a Context
     * that can show a dialog, such as an Activity.
     */
    private Context context;
    /**
     * Set to true while the upgrade dialog is open. The dialog's two buttons and the back key set it
     * back to false.
     */
    public Boolean isShowing = false;

    public UpdateVersionHelper(Context aContext) {
        context = aContext;
    }

    public void checkUpdate(final PostRecordResponseListener aListener) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");

        RequestParams para = new RequestParams();

        String getParamString = "";
        try {
            // If FetchToken throws, the request goes out with no query string at all.
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e1) {

        }
        final String baseUrl = "https://api.vendor.example/v1/app/androidcver";
        final String requestPath = baseUrl + getParamString;
        // the query string carries the login token, so only the base URL is logged
        Log.i("GETVERSION", baseUrl);
        // The body parameters are empty; everything the server needs travels in the URL query.
        client.post(requestPath, para, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                Log.i("checkUpdate", response.toString());

                try {
                    // A missing "result" or "reason" key throws JSONException, which the outer
                    // catch turns into onFailed. Only a result of "0" proceeds to the version
                    // comparison.
                    String status = response.get("result").toString();
                    String description = response.get("reason").toString();
                    if (status.equalsIgnoreCase("0")) {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<VersionResp>() {
                        }.getType();
                        VersionResp lastVersion = gson.fromJson(data.toString(), type);
                        // If the data object deserializes to null, neither listener callback is
                        // called.
                        if (lastVersion != null) {
                            // versionid must be an integer string; otherwise NumberFormatException
                            // reaches the outer catch and onFailed is called.
                            int newVersion = Integer.parseInt(lastVersion.getVersionid());

                            // Stays 1 when LOCALVERSIONNUM is missing or not numeric. A missing
                            // key gives "", and parseInt("") throws. For example, with nothing
                            // stored and a server versionid of 3, 1 < 3 offers the upgrade.
                            int localVersion = 1;
                            try {
                                localVersion = Integer.parseInt(SharePreferenceHelper.getStringValue(context, SharePreferenceHelper.LOCALVERSIONNUM));
                            } catch (Exception e) {
                                Log.e("Update", "int解析错误" + e.getLocalizedMessage());
                            }
                            Log.e("Update", "localVer:" + localVersion);
                            //从服务器获取最新版本和版本描述
                            if (localVersion < newVersion) {
                                // Reached only when the local version is strictly lower. A local 3
                                // against a server 3 takes the else branch and reports up to date.
                                Log.e("Update", "has new one");
                                // Saving the version number and download path lets later code read
                                // them through SERVERVERSIONNUM and CLIENTURLPATH.
                                SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.SERVERVERSIONNUM, String.valueOf(newVersion));
                                String url = lastVersion.getFilepath();
                                SharePreferenceHelper.setStringValue(context, SharePreferenceHelper.CLIENTURLPATH, url);
                                String version = "新版本" + lastVersion.getVersion();
                                String log = lastVersion.getLog();
                                // The listener is notified before the dialog is shown.
                                if (aListener != null) {
                                    aListener.onFinish("发现新版本");
                                }
                                showUpgrade(version, log);

                            } else {
                                if (aListener != null) {
                                    aListener.onFailed("当前版本为最新版本");
                                }
                            }

                        }
                    } else {
                        if (aListener != null) {
                            aListener.onFailed("当前版本为最新版本");
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Update", "json解析错误" + ex.getLocalizedMessage());
                    if (aListener != null) {
                        aListener.onFailed("当前版本为最新版本");
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Network or HTTP failures are reported through the same "up to date" message as a
                // successful check.
                super.onFailure(e, errorResponse);
                if (aListener != null) {
                    aListener.onFailed("当前版本为最新版本");
                }
            }

        });
    }


    public void showUpgrade(String title, String message) {
        // The flag is set before the dialog is built; the two buttons and the cancel listener
        // below are the only places it is cleared.
        isShowing = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.vision_update),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.e("upgrade dialog", "jump to service");
                                ApkHelper apkHelper = new ApkHelper(context);
                                // The download flow starts only after this dialog has been
                                // dismissed.
                                apkHelper.showDownloadDialog();

                                isShowing = false;
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.vision_cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // dismiss() does not fire the OnCancelListener, so each button
                                // must clear the flag itself.
                                isShowing = false;
                            }
                        });
        AlertDialog dialog = alert.create();
        // Touches outside the dialog do not close it, so it ends only through a button or the back
        // key. The back key cancels it and runs the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isShowing = false;
            }
        });
        dialog.show();
    }
}
