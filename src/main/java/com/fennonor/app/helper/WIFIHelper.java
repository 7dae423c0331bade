/*
 * Classifies the current network. 0 means Wi-Fi, 1 means mobile, and 2 means no active network or
 * any other type, such as Ethernet. checkWIFI is static and uses only its argument, not the stored
 * context.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WIFIHelper {
	Context context;
	public WIFIHelper(Context aContext) {
		context = aContext;
	}
	   /**
		* 返回Wifi状态
		* @param context
		* @return  ( 0: 网络正常(wifi), 1: 网络正常(2G/3G), 2: 网络异常)
		*/
	public static int checkWIFI(Context context) {
		int status = 2;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which falls through
        // to status 2.
        NetworkInfo info = connManager.getActiveNetworkInfo();
         if(info != null) {
        	 if(info.getType() == ConnectivityManager.TYPE_WIFI) {
        		status = 0;
        	 } else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
        		status = 2;
        	 } else {
        		 status = 1;
        	 }
         } else {
            status = 2;
         }
         return status;
    }
}
