/*
 * A ContentObserver that runs on each change to the SMS store. It looks up the newest unread inbox
 * message from one sender, pulls a digit code from its text and fills the given field on the UI
 * thread.
 */
package com.fennonor.app.helper;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store (register it on content://sms/). When an unread message from the
 * given sender arrives, the code in it (4 to 8 digits) is put into the code field.
 */
public class SmsContent extends ContentObserver {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * Matches four to eight digits with no digit on either side. In "code 123456 valid" it takes
	 * 123456, while a 12-digit run yields no match at all.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private final Activity activity;
	private final EditText verifyText;
	private final String smsNumber;

	public SmsContent(Activity activity, Handler handler, EditText verifyText, String smsNumber) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
		this.smsNumber = smsNumber;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Reads only the newest unread row from the sender. Querying the SMS store needs the SMS
		// read permission.
		Cursor cursor = activity.getContentResolver().query(SMS_INBOX,
				new String[] { "_id", "address", "body", "read" }, "address=? and read=?",
				new String[] { smsNumber, "0" }, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				final String code = getCode(body);
				if (code != null) {
					// onChange may run off the UI thread, depending on the handler passed in, so
					// setText is posted to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							verifyText.setText(code);
						}
					});
				}
			}
		} finally {
			cursor.close();
		}
	}

	private static String getCode(String body) {
		if (body == null) {
			return null;
		}
		Matcher matcher = CODE.matcher(body);
		return matcher.find() ? matcher.group() : null;
	}
}
