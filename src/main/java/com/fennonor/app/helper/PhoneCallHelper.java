/*
 * Starts a phone call to a given number, either immediately or after a confirmation dialog. Both
 * paths first ask TelephonyManager whether the device has a phone type. When it has none, they
 * show a short toast instead of calling. Calls use ACTION_CALL with a "tel:" URI, which places the
 * call directly rather than opening the dialer.
 */
package com.fennonor.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fennonor.cardtoon.activity.R;

public class PhoneCallHelper {

	private static boolean isPhoneDevice(Context aContext) {

		TelephonyManager telephony = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);

		int type = telephony.getPhoneType();
		// Any phone type other than NONE, such as GSM, CDMA or SIP, counts as able to place a
		// call.
		if (type == TelephonyManager.PHONE_TYPE_NONE) {

			return false;
		} else {
			return true;
		}
	}

	/***
	 * 直接拨打电话 ，无弹层
	 * 
	 * @param aTel
	 * @param aContext
	 */
	public static void makePhoneCallNoDialg(final String aTel, final Context aContext) {

		if (!isPhoneDevice(aContext)) {

			Toast.makeText(aContext, aContext.getResources().getString(R.string.phone_notcall), Toast.LENGTH_SHORT)
					.show();

			return;

		} else {

			// ACTION_CALL needs the CALL_PHONE permission; without it, startActivity throws a
			// SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aTel));

			aContext.startActivity(intent);
		}

	}

	/**
	 *拨打电话,有提示层
	 * 
	 * @param aTel
	 * @param aContext
	 */
	public static void makePhoneCall(final String aTel, final Context aContext) {
		// The title is the calling prompt followed by the raw number. Only the neutral button
		// dials, and the negative button's null listener just closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(aContext)
				.setTitle(aContext.getResources().getString(R.string.book_info_making_a_call) + aTel)
				.setMessage(aContext.getResources().getString(R.string.phone_message))
				.setNeutralButton(aContext.getResources().getString(R.string.phone_ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								// The device check runs at click time, so the dialog is shown even
								// on devices that cannot place calls.
								if (!isPhoneDevice(aContext)) {

									Toast.makeText(aContext, aContext.getResources().getString(R.string.phone_notcall),
											Toast.LENGTH_SHORT).show();

									return;

								} else {

									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aTel));

									aContext.startActivity(intent);
								}
							}
						}).setNegativeButton(aContext.getResources().getString(R.string.phone_cancel), null).create();

		dialog.show();
	}

}
