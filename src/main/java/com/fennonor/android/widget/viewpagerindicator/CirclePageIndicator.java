/*
 * Draws a centred row of outlined circles, one for each page of the attached ViewPager, and fills
 * the circle of the current page. setViewPager registers this view as the pager's page-change
 * listener. The page count is read from the pager's adapter on every measure and draw.
 * onPageSelected moves the fill, and every callback is passed on to the listener set here, since
 * the pager itself now reports only to this view.
 */
package com.fennonor.android.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one for each page of the pager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Radius 3 dp and stroke 1 dp, scaled by density so the dots keep their physical size
		// across screens.
		radius = 3 * density;
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(0xFFDDDDDD);
		paintStroke.setStrokeWidth(1 * density);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.WHITE);
	}

	/**
	 * 0 until a pager with an adapter is attached, and onDraw then draws nothing.
	 */
	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// circles are centred horizontally, spaced three radii apart
		float spacing = radius * 3;
		// Distance between the first and last centres. Example: radius 6 and 4 pages give spacing
		// 18 and rowWidth 54; in a 200 px view with no padding, left is 73 and the centres fall at
		// 73, 91, 109 and 127.
		float rowWidth = (count - 1) * spacing;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		// The centre sits one radius plus half the stroke below the top padding so the outline is
		// not clipped.
		float cy = getPaddingTop() + radius + paintStroke.getStrokeWidth() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, paintStroke);
		}
		// currentPage can be past the last page after the adapter shrinks; clamping keeps the fill
		// on a drawn circle.
		int current = Math.min(currentPage, count - 1);
		canvas.drawCircle(left + current * spacing, cy, radius, paintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Each circle gets its diameter, plus one radius between neighbours and 1 px spare;
		// resolveSize then fits the result to the parent's spec. Example: 4 pages, radius 6: 48 +
		// 18 + 1 = 67 px.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ (count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius
				+ paintStroke.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The same pager returns early, leaving currentPage as it is.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		// The pager's setOnPageChangeListener replaces any listener it had, so other code should
		// listen through this indicator's own setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Runs after setViewPager has read the pager's current page, so the given position wins.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// A changed page count needs a new measure as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

}
