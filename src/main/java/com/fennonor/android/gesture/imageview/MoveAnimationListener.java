/*
 * Callback contract receiving the dx and dy offset of each move step.
 */
package com.fennonor.android.gesture.imageview;

public interface MoveAnimationListener {

	public void onMove(float dx, float dy);

}
