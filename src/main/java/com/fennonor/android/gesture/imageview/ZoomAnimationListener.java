/*
 * Callback contract receiving a scale difference with its pivot, then completion.
 */
package com.fennonor.android.gesture.imageview;

public interface ZoomAnimationListener {

	public void onZoom(float scaleDiff, float pivotX, float pivotY);

	public void onComplete();

}
