/*
 * Plain ImageView with the two constructors used in code and layout inflation; it adds no
 * behaviour of its own.
 */
package com.fennonor.android.gesture.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that the animations of this package are run against.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
