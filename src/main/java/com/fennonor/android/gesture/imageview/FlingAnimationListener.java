/*
 * Receives each fling step's offset, then onComplete on the stopping step.
 */
package com.fennonor.android.gesture.imageview;

public interface FlingAnimationListener {

	public void onMove(float dx, float dy);

	public void onComplete();

}
