/*
 * A title-less dialog showing the discount_coupon_qr_dialog layout. The side length the caller
 * should give the enlarged code is computed once, at construction.
 */
package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fennonor.cardtoon.activity.R;

/**
 * 优惠券放大的二维码: the coupon's QR code (R.id.qrimg) enlarged to QRImageWidth pixels, with its
 * serial number (R.id.tv_coupon_sn) below.
 */
public class DiscountCouponQRDialog extends Dialog {

	/** side of the enlarged code: four fifths of the screen's narrower side */
	public int QRImageWidth;

	public DiscountCouponQRDialog(Context context, int theme) {
		super(context, theme);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Multiplying before dividing keeps the fraction: a 1080×1920 screen gives 1080 * 4 / 5 =
		// 864. Rotating after construction does not update it.
		QRImageWidth = Math.min(width, height) * 4 / 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_coupon_qr_dialog);
	}

}
