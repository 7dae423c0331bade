// Stand-in for the JPush Android client's cn.jpush.android.a.d: fetches a rich message's resources.
package cn.jpush.android.a;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class d {
	private static final int TIMEOUT_MS = 5000;

	/**
	 * Saves every resource of message msgId into its directory (k.b when inB, else k.a); a relative
	 * resource is fetched from baseUrl. False as soon as one can't be fetched or saved.
	 */
	static boolean a(ArrayList<String> resources, Context context, String baseUrl, String msgId, boolean inB) {
		if (resources == null) {
			return true;
		}
		String dir = inB ? cn.jpush.android.c.k.b(context, msgId) : cn.jpush.android.c.k.a(context, msgId);
		for (String res : resources) {
			boolean whole = l.a(res);
			String url = whole ? res : baseUrl + res;
			File file = new File(dir, whole ? res.substring(res.lastIndexOf('/') + 1) : res);
			try {
				byte[] data = fetch(url);
				if (data == null) {
					return false;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
