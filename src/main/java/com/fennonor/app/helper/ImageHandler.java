/*
 * A Handler that passes a loaded Drawable to an AsyncImageLoader callback, together with the file
 * path fixed when the handler was built, on whatever looper it was given.
 */
package com.fennonor.app.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageHandler extends Handler {
	final String filePath;

	public ImageHandler(String filePath, Looper looper,
			AsyncImageLoader.ImageCallback imageCallback) {
		super(looper);

		this.filePath = filePath;
		this.imageCallback = imageCallback;
	}

	private final AsyncImageLoader.ImageCallback imageCallback;

	@Override
	public void handleMessage(Message message) {
		// message.obj must hold a Drawable; the message's what code is not looked at.
		imageCallback.imageLoaded((Drawable) message.obj, filePath);

	}

}
