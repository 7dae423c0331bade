// Stand-in for the JPush Android client's cn.jpush.android.c.n: the HTTP fetch and text check i.java uses.
package cn.jpush.android.c;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class n {
	/** The body of url as text, trying up to tries times with the given timeout; null if none came. */
	public static String a(String url, int tries, long timeoutMs) {
		for (int t = 0; t < tries; t++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout((int) timeoutMs);
				conn.setReadTimeout((int) timeoutMs);
				try {
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						int len;
						while ((len = in.read(b)) != -1) {
							buf.write(b, 0, len);
						}
						in.close();
						return buf.toString("UTF-8");
					}
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				// tried again below
			}
		}
		return null;
	}

	/** True for null or "". */
	public static boolean a(String s) {
		return TextUtils.isEmpty(s);
	}
}
