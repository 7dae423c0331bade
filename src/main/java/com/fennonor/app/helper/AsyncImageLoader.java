/*
 * Loads an image for a URL into a Drawable and uses a local file as its cache. loadDrawable maps
 * the URL to a path under a folder. If that file exists, it decodes it at once. Otherwise a
 * background thread downloads the image, saves it to that folder and decodes the saved file.
 * Either way the Drawable goes through an ImageHandler bound to the main looper, so the callback
 * runs on the main thread with the expected file path.
 */
package com.fennonor.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;

/**
 * 用于实现图像的异步加载，同时也能缓存已下载的图片
 * 
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String filePath);
	}

	/**
	 * 
	 * @param imageFolder
	 *            image 存储的目录
	 * @param imageUrl
	 *            image url
	 * @param imageCallback
	 *            imageCallback
	 */
	public void loadDrawable(final String imageFolder, final String imageUrl,
			final ImageCallback imageCallback) {
		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		// Without an SD card the prefix is empty, so the path starts directly at the separator,
		// for example "/imgs/b.png".
		final String filePath = (SDCardUtil.isSDCardExisted() ? SDCardUtil.SD_PATH : "")
				+ File.separator + imageFolder + File.separator + fileName;
		File file = new File(filePath);
		// A cached file is decoded on the calling thread, yet its result still travels through a
		// main-looper message, so the callback is asynchronous in both branches.
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			Drawable drawable = new BitmapDrawable(bitmap);
			ImageHandler imageHandler = new ImageHandler(filePath,
					Looper.getMainLooper(), imageCallback);
			Message message = imageHandler.obtainMessage(0, drawable);
			imageHandler.sendMessage(message);
		} else {
			// 若该文件不存在，则通过一个线程重新从网络上进行下载
			new Thread(new Runnable() {
				public void run() {
					InputStream stream = DownLoadUtil
							.inputStreamFromURL(imageUrl);
					// When the download yields no stream, no message is sent and the callback is
					// never invoked.
					if (stream != null) {
						// Writing the stream to disk before decoding means the next request for
						// the same URL takes the file-exists branch.
						Bitmap bitmap = BitmapFactory
								.decodeFile(SDCardUtil.saveFileToSDCard(
										imageFolder, fileName, stream));
						Drawable drawable = new BitmapDrawable(bitmap);

						ImageHandler imageHandler = new ImageHandler(
								filePath, Looper.getMainLooper(),
								imageCallback);
						Message message = imageHandler.obtainMessage(0,
								drawable);
						imageHandler.sendMessage(message);
					}
				}
			}).start();

		}

	}

}
