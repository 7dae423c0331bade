package com.fennonor.app.helper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageHandler extends Handler {
	final AsyncImageLoader loader;

	public ImageHandler(AsyncImageLoader loader, Looper looper,
			AsyncImageLoader.ImageCallback imageCallback) {
		super(looper);

		this.loader = loader;
		this.imageCallback = imageCallback;
	}

	private final AsyncImageLoader.ImageCallback imageCallback;

	@Override
	public void handleMessage(Message message) {
		// Reads the loader's filePath field when the message is handled on the looper thread, not
		// when it was sent.
		imageCallback.imageLoaded((Drawable) message.obj, loader.filePath);

	}

};
