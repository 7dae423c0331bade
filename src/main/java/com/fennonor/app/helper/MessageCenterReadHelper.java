/*
 * Marks one message as read through a single MessageCenterService. All callers share it, and it is
 * created on first use. Both the success and the failure result of the request are discarded.
 */
package com.fennonor.app.helper;

import android.content.Context;

import com.fennonor.app.wcf.MessageCenterService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

/*
 * 将消息标记成已读
 */
public class MessageCenterReadHelper {
	private static MessageCenterService messageCenterService;

	public static void setisRead(Context context, String tid,
			String subTypeString) {
		// Only the first caller's context is passed to the service constructor; later calls reuse
		// that instance whatever context they pass.
		if (messageCenterService == null) {
			messageCenterService = new MessageCenterService(context);
		}

		messageCenterService.setIsRead(tid, subTypeString,
				new PostRecordResponseListener() {
					public void onFinish(String string) {

					}

					public void onFailed(String string) {

					}
				});

	}
}
