/*
 * Moves and resizes this view's own frame in response to touches: one finger drags it, two fingers
 * pinch it larger or smaller. onTouchEvent tracks the gesture mode and either the last raw pointer
 * position or the last finger distance. It turns each move into a delta for onDrag or a ratio for
 * onZoom, and both call layout() directly. onLayout records the frame only while no gesture runs,
 * and that resting frame bounds zooming. setImageBitMapWh must supply the window size before
 * dragging can move anything, and setmActivity lets the status bar height be subtracted.
 */
package com.fennonor.android.DragImageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that can be dragged with one finger and zoomed with two. The view's own frame is
 * moved and resized, so a zoomed image may grow past its laid-out size up to the window.
 */
public class DragImageView extends ImageView {

	/**
	 * Gesture states held in mode: DRAG from the first finger down, ZOOM once a second finger
	 * lands far enough away, NONE after any finger lifts.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/** at most this many times the laid-out width */
	private static final float MAX_SCALE = 3f;
	/** while pinching, down to this share of the laid-out width; released smaller, it springs back */
	private static final float MIN_SCALE = 0.5f;

	/**
	 * Only used to read the status bar height; while null, dragging treats the whole window height
	 * as visible.
	 */
	private Activity mActivity;

	private int screen_W, screen_H;// 窗口宽度和高度

	/**
	 * -1 means not read yet; getStateHeight fills it on first need.
	 */
	private int state_height = -1;// 状态栏的高度

	private int start_Left, start_Top, start_Right, start_Bottom;// 布局给出的位置

	/**
	 * Raw screen position of the last handled drag event; raw coordinates are used because the
	 * view moves under the finger, which would skew view-relative ones.
	 */
	private int current_x, current_y;

	/**
	 * Finger distance at the last applied zoom step, so each step scales by the change since then.
	 */
	private float beforeLenght;

	private int mode = MODE_NONE;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * The window size the image may be dragged within.
	 */
	public void setImageBitMapWh(int screen_W, int screen_H) {
		this.screen_W = screen_W;
		this.screen_H = screen_H;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// a layout pass of the parent (not our own moves) gives the resting frame
		if (mode == MODE_NONE) {
			start_Left = left;
			start_Top = top;
			start_Right = right;
			start_Bottom = bottom;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer index, so a second finger going down or up matches its case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			current_x = (int) event.getRawX();
			current_y = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers 10 px apart or less start no zoom, which also keeps beforeLenght from being
			// zero or tiny in the division below.
			if (event.getPointerCount() == 2 && spacing(event) > 10f) {
				mode = MODE_ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				onDrag(x - current_x, y - current_y);
				current_x = x;
				current_y = y;
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float afterLenght = spacing(event);
				// Changes of 5 px or less keep the old beforeLenght, so slow pinches add up until
				// they cross the threshold instead of being lost.
				if (Math.abs(afterLenght - beforeLenght) > 5f) {
					onZoom(afterLenght / beforeLenght);
					beforeLenght = afterLenght;
				}
			}
			break;
		// Lifting either finger ends the whole gesture, so the finger left down does not drag
		// until it goes down again.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// smaller than laid out: back to the resting frame
			if (getWidth() < start_Right - start_Left) {
				layout(start_Left, start_Top, start_Right, start_Bottom);
			}
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	/**
	 * Moves the image by dx, dy; only along a side where it is larger than the window, and never so
	 * far that a window edge shows past it.
	 */
	private void onDrag(int dx, int dy) {
		int width = getWidth();
		int height = getHeight();
		int left = getLeft();
		int top = getTop();
		int visible_H = screen_H - getStateHeight();
		if (width > screen_W) {
			// Example: screen_W 1080, width 1620, left -200, dx -500: min(0, -700) is -700,
			// max(-540, -700) is -540, so the right edge stops at the window edge.
			left = Math.max(screen_W - width, Math.min(0, left + dx));
		}
		if (height > visible_H) {
			top = Math.max(visible_H - height, Math.min(0, top + dy));
		}
		layout(left, top, left + width, top + height);
	}

	/**
	 * Scales the image about its centre, within MIN_SCALE and MAX_SCALE of the laid-out size.
	 */
	private void onZoom(float scale) {
		int startWidth = start_Right - start_Left;
		int startHeight = start_Bottom - start_Top;
		// The scale applies to the current size, so steps compound; a step that would cross a
		// bound is skipped whole, not cut to it. Example: laid-out width 400, current 1100, scale
		// 1.2 gives 1320 > 1200, so nothing changes.
		int width = (int) (getWidth() * scale);
		int height = (int) (getHeight() * scale);
		if (startWidth <= 0 || width > startWidth * MAX_SCALE || width < startWidth * MIN_SCALE) {
			return;
		}
		if (height > startHeight * MAX_SCALE || height < startHeight * MIN_SCALE) {
			return;
		}
		// Keeping the centre fixed lets the edges go negative or past the window; zooming does no
		// clamping.
		int centerX = (getLeft() + getRight()) / 2;
		int centerY = (getTop() + getBottom()) / 2;
		int left = centerX - width / 2;
		int top = centerY - height / 2;
		layout(left, top, left + width, top + height);
	}

	private int getStateHeight() {
		if (state_height < 0 && mActivity != null) {
			Rect frame = new Rect();
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible display frame is taken as the bar height and cached, so it is
			// read only once.
			state_height = frame.top;
		}
		// The max covers the unread -1 when no activity has been set.
		return Math.max(state_height, 0);
	}

	/** distance between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
