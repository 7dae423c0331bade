/*
 * Sends a plain HTTP GET and hands back the response body stream, or null on any I/O error or
 * non-200 status.
 */
package com.fennonor.app.helper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

	/**
	 * The body of a GET on url, or null when the request fails or is not answered with 200.
	 * Call it off the main thread; the caller closes the stream.
	 */
	public static InputStream inputStreamFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// getResponseCode sends the request, allowing up to 10 s to connect and 30 s between
			// reads; exceeding either throws an IOException that lands in the catch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			return connection.getInputStream();
		} catch (IOException e) {
			Log.e("DownLoadUtil", "inputStreamFromURL: " + e.getMessage());
			return null;
		}
	}
}
