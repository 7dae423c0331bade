package com.fennonor.android.categoryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery with 75-pixel item spacing and 0.8 alpha on unselected items. onFling returns false
 * without calling super, so a fling never starts the Gallery's own fling scroll.
 */
public class SelectCateView extends Gallery {

	public SelectCateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(75);
		setUnselectedAlpha(0.8f);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

}
