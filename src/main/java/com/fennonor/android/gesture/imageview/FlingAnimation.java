/*
 * Decays a fling per frame. Each update moves by velocity times elapsed seconds, multiplies both
 * velocities by factor, and passes the step to the listener.
 */
package com.fennonor.android.gesture.imageview;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;

	private float factor = .85f;
	private float threshold = 10f;

	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long dt) {
		float dtSeconds = ((float) dt) / 1000;

		float dx = velocityX * dtSeconds;
		float dy = velocityY * dtSeconds;

		velocityX = velocityX * factor;
		velocityY = velocityY * factor;

		// Both axes must stay above 10. For example, velocityX 1000 with velocityY 0 and dt 16
		// moves dx 16 and stops after that first update.
		boolean working = (Math.abs(velocityX) > threshold)
				&& (Math.abs(velocityY) > threshold);

		if (listener != null) {
			listener.onMove(dx, dy);
			if (!working) {
				listener.onComplete();
			}
		}

		return working;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
