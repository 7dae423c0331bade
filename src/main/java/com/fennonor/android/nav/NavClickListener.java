/*
 * Callback contract for a navigation bar's left and right button clicks.
 */
package com.fennonor.android.nav;

public interface NavClickListener {
	
	public void leftBtnClick();
	
	public void rightBtnClick();
}
