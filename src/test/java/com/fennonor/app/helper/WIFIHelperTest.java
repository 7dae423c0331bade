/*
 * Sets the shadowed ConnectivityManager's active network to a connected wifi network, then a
 * connected mobile one, then none, and checks the code WIFIHelper.checkWIFI returns for each.
 */
package com.fennonor.app.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network state MainActivity reads before it loads anything: 0 wifi, 1 mobile, 2 none. */
@RunWith(RobolectricTestRunner.class)
public class WIFIHelperTest {

	@Test
	public void tellsWifiMobileAndNoNetworkApart() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// newInstance takes detailed state, type, subtype, availability and state; only the type
		// changes between the first two cases.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, WIFIHelper.checkWIFI(ctx));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, WIFIHelper.checkWIFI(ctx));

		// No active network at all, rather than a disconnected one, gives 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(2, WIFIHelper.checkWIFI(ctx));
	}
}
