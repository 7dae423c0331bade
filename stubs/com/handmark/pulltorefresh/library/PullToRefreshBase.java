// Stand-in for handmark's Android-PullToRefresh PullToRefreshBase: a small working replacement.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the refreshable view T between two spinners. Pulling down while T shows its top, or up
 * while it shows its bottom, by more than PULL_DP calls the listener; the spinner stays until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only these four modes exist here; handmark's Mode also has MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Handmark also has a one-method OnRefreshListener, with a setOnRefreshListener overload for
	 * it; here only this two-method listener can be set.
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int PULL_DP = 64;

	private T mRefreshableView;
	private FrameLayout mWrapper;
	private ProgressBar mHeader;
	private ProgressBar mFooter;
	/**
	 * This starts as BOTH, whereas handmark's default, with no ptrMode attribute, is
	 * PULL_FROM_START.
	 */
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private final int mTouchSlop;
	private final int mPullDistance;
	private float mInitialY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * None of handmark's ptr attributes, such as ptrMode, are read from attrs here; attrs only
	 * reach the refreshable view.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);

		mHeader = addSpinner(context);

		mWrapper = new FrameLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// It gets the layout's attributes (dividers, columns...), but not the layout's id.
		mRefreshableView.setId(android.R.id.list);
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mFooter = addSpinner(context);
	}

	private ProgressBar addSpinner(Context context) {
		ProgressBar spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(spinner, params);
		return spinner;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/** Shows view in place of T while T's adapter is empty. */
	public final void setEmptyView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		mWrapper.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mRefreshableView instanceof AdapterView) {
			((AdapterView<?>) mRefreshableView).setEmptyView(view);
		}
	}

	/**
	 * This hides the spinner at once; handmark scrolls its header or footer back with an
	 * animation.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY() - mInitialY);
			break;
		default:
			mPull = 0;
			break;
		}
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		float dy = ev.getY() - mInitialY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch (e.g. over the empty view).
			mInitialY = ev.getY();
			mPull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0) {
				startPull(dy);
			}
			if (mPull != 0) {
				float offset = dy / FRICTION;
				mWrapper.setTranslationY(mPull > 0 ? Math.max(0, offset) : Math.min(0, offset));
			}
			return true;
		case MotionEvent.ACTION_UP:
			int pull = mPull;
			mPull = 0;
			mWrapper.setTranslationY(0);
			if (pull != 0 && pull * dy / FRICTION >= mPullDistance) {
				refresh(pull > 0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			mWrapper.setTranslationY(0);
			return true;
		default:
			return true;
		}
	}

	private void startPull(float dy) {
		if (dy > mTouchSlop && mMode.canPullDown() && !mRefreshableView.canScrollVertically(-1)) {
			mPull = 1;
		} else if (dy < -mTouchSlop && mMode.canPullUp() && !mRefreshableView.canScrollVertically(1)) {
			mPull = -1;
		}
	}

	private void refresh(boolean down) {
		mRefreshing = true;
		(down ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener != null) {
			if (down) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}
}
