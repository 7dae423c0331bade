/*
 * Builds the app's two shared dialogs. One is a title-less, non-cancelable loading spinner with a
 * message. The other is a prompt that appears only when NetworkUtil reports no connected network
 * and leads to the system's wireless settings.
 */
package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennonor.cardtoon.activity.R;

public class DialogHelper {

	/**
	 * A spinner with msg. It is not cancelable: back reaches the dialog's key listener, and the
	 * screen decides what back does.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, since the dialog's window becomes its container.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_loading_text);
		text.setText(msg);
		Dialog loadingDialog = new Dialog(context);
		// Must come before setContentView, because Android refuses window features requested after
		// content is set.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}

	/**
	 * When no network is connected, asks the user to open the network settings. Shows nothing
	 * otherwise.
	 */
	public static void showNoNetWorkDialog(final Context context) {
		// NetworkUtil returns -1 only when nothing is connected, so any network type, including
		// TYPE_MOBILE's 0, counts as online.
		if (NetworkUtil.isNetworkEnabled(context) != -1) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(R.string.no_network_dialog_msg)
				.setPositiveButton(R.string.no_network_dialog_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
