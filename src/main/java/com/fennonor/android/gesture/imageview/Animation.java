package com.fennonor.android.gesture.imageview;

public interface Animation {

	/**
	 * Called for animation to apply modification based on the last update time
	 * 
	 * @return boolean true if the animation should keep running
	 */
	public boolean update(GestureImageView view, long dt);

}
