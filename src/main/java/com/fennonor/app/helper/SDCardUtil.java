/*
 * Points at an app folder under external storage, copies a stream into a file there, and checks
 * whether that storage is mounted.
 */
package com.fennonor.app.helper;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDCardUtil {

	// 应用在 SD 卡上的目录
	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Cardtoon";

	/**
	 * Only the MEDIA_MOUNTED state counts, so a read-only mount does not. saveFileToSDCard does
	 * not call this itself.
	 */
	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the stream into SD_PATH/folder/fileName and closes it. Returns the file's path, or
	 * null if it could not be written.
	 */
	public static String saveFileToSDCard(String folder, String fileName, InputStream stream) {
		File dir = new File(SD_PATH + File.separator + folder);
		// If the folder cannot be made, opening the file throws and the method returns null.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("SDCardUtil", "saveFileToSDCard: " + e.getMessage());
			return null;
		} finally {
			try {
				// The input stream is closed on every path, whether the copy succeeded or failed.
				stream.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
