/*
 * Receives a broadcast and takes no action, because onReceive has an empty body.
 */
package com.fennonor.cardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	// 接收器接收到广播之后的响应操作
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
