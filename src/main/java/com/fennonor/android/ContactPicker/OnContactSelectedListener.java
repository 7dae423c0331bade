/*
 * Callback contract: one method receives a name and phone string, the other a long id.
 */
package com.fennonor.android.ContactPicker;

public interface OnContactSelectedListener {

	public void onContactNumberSelected(String mName, String mPhone);
	
	public void onContactNameSelected(long mId);
	
}
