/*
 * Builds the query string that request code appends to API URLs. It carries the stored device ID
 * and token, the app version code, platform, manufacturer, OS release and a fixed ct flag.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TokenHelper {

    public static String FetchToken(Context context) throws UnsupportedEncodingException {
        String deviceID = SharePreferenceHelper.getStringValue(context, SharePreferenceHelper.mDeviceID);
        String appVersion = String.valueOf(VersionHelper.getVersionCode(context));
        String platform = "Android";
        String model = Build.MANUFACTURER;
        String sdkVersion = platform + Build.VERSION.RELEASE;
        String uuid = SharePreferenceHelper.getToken(context);
        String compress = "c";

        // Only the token is URL-encoded; if encoding throws, the raw token is used.
        try {
            uuid = URLEncoder.encode(uuid, "utf-8");
        } catch (Exception e) {
        }

        String signature = "?device=" + deviceID + "&ver=" + appVersion
                + "&platform=" + platform + "&model=" + model + "&sdkver="
                + sdkVersion + "&token=" + uuid + "&ct=" + compress;
        // The other fields are not encoded, so spaces, double quotes and braces are
        // percent-escaped here. For example, a manufacturer value with a space gets %20 in its
        // place.
        return signature.replace(" ", "%20")
                .replace("\"", "%22").replace("{", "%7b").replace("}", "%7d");
    }
}
