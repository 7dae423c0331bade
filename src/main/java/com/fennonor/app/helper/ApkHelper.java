/*
 * Shows a progress dialog, fetches the file on a worker thread into a cache folder, then on the
 * main thread opens the installer or shows a network error. The worker reaches the dialog only
 * through the main-looper handler, because views may be touched only on the UI thread. The
 * volatile isCancelled flag is the one state both threads share.
 */
package com.fennonor.app.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennonor.cardtoon.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the path the version check saved (CLIENTURLPATH) with a
 * progress dialog, then opens the installer on it.
 */
public class ApkHelper {

	private static final String TAG = "ApkHelper";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by the cancel button and never cleared, so one instance serves one download.
	 */
	private volatile boolean isCancelled = false;
	private ProgressDialog progressDialog;

	public ApkHelper(Context context) {
		this.context = context;
	}

	public void showDownloadDialog() {
		final String url = SharePreferenceHelper.getStringValue(context,
				SharePreferenceHelper.CLIENTURLPATH);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.apk_downloading);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// The back key and outside taps cannot close it; only the negative button ends it early.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isCancelled = true;
						dialog.dismiss();
					}
				});
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// A cancel wins over a finished download: nothing is installed, even if
						// the file arrived whole.
						if (isCancelled) {
							return;
						}
						// Null covers an empty path, a non-200 reply and an I/O error; all of them
						// end in the same network error message.
						if (apk == null) {
							ToastHelper.showMsg(context, context.getResources().getString(
									R.string.network_connections_wrong), false);
						} else {
							install(apk);
						}
					}
				});
			}
		}).start();
	}

	private File download(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		// Uses the external cache when it exists, else the internal cache; the fixed file name
		// means each download overwrites the last.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir();
		File apk = new File(dir, "cardtoon.apk");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// This is -1 when the server sends no length; then no progress is posted and the bar
			// stays at 0.
			final int length = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int count;
			int total = 0;
			while (!isCancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				if (length > 0) {
					// Long arithmetic keeps total * 100 from overflowing int past about 21 MB;
					// 4096 of 8192 bytes gives 50.
					final int progress = (int) (total * 100L / length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(progress);
						}
					});
				}
			}
			return isCancelled ? null : apk;
		} catch (IOException e) {
			Log.e(TAG, "download: " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
