/*
 * A title-less dialog with the qr_dialog layout, whose code size is fixed when the dialog is
 * built.
 */
package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fennonor.cardtoon.activity.R;

/**
 * 放大的二维码: shows the QR code (R.id.qrimg) enlarged to QRImageWidth pixels.
 */
public class QRDialog extends Dialog {

	/** side of the enlarged code: four fifths of the screen's narrower side */
	public int QRImageWidth;

	public QRDialog(Context context, int theme) {
		super(context, theme);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Uses the narrower side so the code fits in either orientation: 720×1280 gives 576.
		QRImageWidth = Math.min(width, height) * 4 / 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_dialog);
	}

}
