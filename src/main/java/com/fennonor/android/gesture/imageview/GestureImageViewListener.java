/*
 * Callback contract reporting a gesture image view's position, scale and touch point.
 */
package com.fennonor.android.gesture.imageview;

public interface GestureImageViewListener {
	
	public void onPosition(float x, float y);

	public void onScale(float scale);

	public void onTouch(float x, float y);

}
