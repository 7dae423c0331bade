/*
 * Shows a rounded, coloured count label on top of another view. The constructor styles the label,
 * and given a target, applyTo puts a FrameLayout in the target's slot in its parent. The target
 * moves into that frame and the label is added above it, with gravity and margins from
 * badgePosition. show and hide toggle visibility; setBadgePosition applies new layout params once
 * the badge has a parent.
 */
package com.fennonor.android.viewbader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over a target view. The target is moved into a FrameLayout that takes its
 * place in the target's parent, and the badge sits in that frame above it. Hidden until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);

		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dipToPixels(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);

		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// Eight values, an x and a y radius for each of the four corners, all equal; with no inset
		// the shape is a filled rounded rectangle.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		background.getPaint().setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(background);

		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		// The target must already sit in a ViewGroup parent.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The index is read before removal so the frame takes the same slot in the parent's child
		// order.
		int index = parent.indexOfChild(target);
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		// The frame takes over the target's original layout params, so it sizes and places itself
		// as the target did; inside it the target keeps only the width and height.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		// Added after the target so it draws above it.
		container.addView(this, badgeLayoutParams());
		parent.invalidate();
	}

	private FrameLayout.LayoutParams badgeLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = dipToPixels(DEFAULT_MARGIN_DIP);
		// Margins push the badge in from the two edges it is anchored to, and the centre gets
		// none; any unknown value falls through to top right.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(margin, margin, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(margin, 0, 0, margin);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, margin, margin);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, margin, margin, 0);
			break;
		}
		return lp;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * One of the POSITION_ constants; 5 centres the badge on the target.
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		// Without a parent there is nothing to lay out, so only the stored position changes.
		if (getParent() != null) {
			setLayoutParams(badgeLayoutParams());
		}
	}

	private int dipToPixels(int dip) {
		// Scales by display density and truncates; for example, 5 dip at density 1.5 is 7.5,
		// giving 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

}
