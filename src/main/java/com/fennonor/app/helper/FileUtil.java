/*
 * Saves a Bitmap as a JPEG file at quality 90, creating missing folders, and signals success by
 * returning the path.
 */
package com.fennonor.app.helper;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Writes the bitmap as JPEG to path (its folders are made) and returns path, or null if it
	 * could not be written.
	 */
	public static String saveBitmap2file(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return null;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress returns false when the bitmap cannot be encoded. That, like an IOException
			// from opening the file, yields null.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
			return path;
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap2file: " + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					// Close errors are ignored because the result is already decided.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
