/*
 * A dialog without a title bar whose content is the date_dialog layout, drawn in the theme passed
 * in.
 */
package com.fennonor.app.views.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fennonor.cardtoon.activity.R;

/**
 * 输入对话框: a title (R.id.dialog_title), a prompt (R.id.dialog_content), a mobile number input
 * (R.id.dialog_input_mobile) with an address-book link (R.id.txt_addbook), and OK / cancel
 * buttons (R.id.dialog_button_ok, R.id.dialog_button_cancel); the caller fills in the texts and
 * the actions.
 */
public class DateDialog extends Dialog {

	public DateDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, as Android requires. The views exist only after show() or
		// create() has called onCreate, so the caller fills them in after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_dialog);
	}

}
