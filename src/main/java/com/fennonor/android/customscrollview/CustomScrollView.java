/*
 * A ScrollView that intercepts a touch stream only when the default interception accepts it and
 * the gesture detector judges the drag mostly vertical, so mostly horizontal drags stay with child
 * views. canScroll locks to false after the first mostly horizontal scroll step and is reset on
 * ACTION_UP.
 */
package com.fennonor.android.customscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector = new GestureDetector(
			new YScrollDetector());
	private boolean canScroll = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// Because of && short-circuiting, the detector only sees events that super already wants
		// to intercept.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (canScroll) {
				// A tie counts as vertical: distanceX 5 with distanceY 5 keeps canScroll true.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				}else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}

}
