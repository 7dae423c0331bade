/*
 * Callback by which a fragment reports a tapped button to its host.
 */
package com.fennonor.app.views.ui;

import android.support.v4.app.Fragment;

public interface FragmentListioner {
	public void buttonClicked(Fragment fragment, int id);
}
