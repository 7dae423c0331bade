// Stand-in for the JPush Android client's cn.jpush.android.c.m: the file writer i.java uses.
package cn.jpush.android.c;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class m {
	/** Writes content to path as UTF-8; false if it could not be written. */
	public static boolean a(String path, String content, Context context) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
