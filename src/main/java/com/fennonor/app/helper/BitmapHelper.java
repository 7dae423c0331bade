/*
 * Prepares card photos: decodes a file at reduced size, rotates a bitmap and masks the rotated
 * copy to rounded corners. getRoundedCornerAndRotateBitmap builds on adjustPhotoRotation2 and
 * returns the untouched input when rotation runs out of memory.
 */
package com.fennonor.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {

	// 卡片图片的最长边（像素）
	private static final int CARD_MAX_SIDE = 800;

	/**
	 * The bitmap turned by degrees (clockwise), with rounded corners as a card has.
	 */
	public static Bitmap getRoundedCornerAndRotateBitmap(Bitmap bitmap, int degrees) {
		Bitmap rotated = adjustPhotoRotation2(bitmap, degrees);
		if (rotated == null) {
			return bitmap;
		}
		int width = rotated.getWidth();
		int height = rotated.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// The radius is a twentieth of the shorter side: 800 × 500 gives 25 pixels.
		float radius = Math.min(width, height) / 20f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the photo's pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent, so the mask must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(rotated, rect, rect, paint);
		return output;
	}

	/**
	 * A copy of the bitmap turned by degrees (clockwise), or null if it could not be made.
	 */
	public static Bitmap adjustPhotoRotation2(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// Filtering smooths the result; an angle that is not a multiple of 90 enlarges the
			// bitmap to the rotated bounds.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The photo at path, scaled down by powers of two until its longer side is at most 800
	 * pixels; null if it can't be decoded.
	 */
	public static Bitmap getCardModeBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Example: 3000 × 2000 tests 3000, 1500 and 750, stops at 4 and decodes about 750 × 500.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > CARD_MAX_SIDE) {
			sampleSize *= 2;
		}
		// Fresh options, so the second decode returns pixels and not only sizes.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
