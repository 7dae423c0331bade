/*
 * Given a StickyListHeadersAdapter, wraps it so every row is a vertical pair of header and item.
 * The header is shown only where getHeaderId changes from the row before. After the children draw,
 * dispatchDraw paints another copy of the first visible row's header at the top, pushed up by the
 * next group's row, and records its bottom edge. dispatchTouchEvent tests each touch-down against
 * that edge, and performItemClick then drops the click. Any other adapter passes straight through
 * and turns the pinned header off.
 */
package com.fennonor.android.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows each group's header above the first row of the group, and keeps the
 * header of the group at the top pinned while its rows scroll under it. Headers are drawn inside
 * the rows, so list positions stay the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * Null whenever the adapter given is not sticky; every sticky path checks it first.
	 */
	private StickyListHeadersAdapter stickyAdapter;
	/**
	 * Handed back to getHeaderView as its convertView on each draw, and dropped when a new adapter
	 * is set.
	 */
	private View stickyHeader;
	/**
	 * Bottom of the pinned header in list coordinates from the last draw, 0 when none was drawn,
	 * so touches are compared with what is on screen.
	 */
	private int stickyHeaderBottom;
	private boolean downOnStickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter fails the instanceof test and takes the plain path.
		if (adapter instanceof StickyListHeadersAdapter) {
			stickyAdapter = (StickyListHeadersAdapter) adapter;
			stickyHeader = null;
			super.setAdapter(new WrapperAdapter(stickyAdapter));
		} else {
			stickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	/** True where a new group starts, so the row carries the group's header. */
	private boolean startsGroup(int position) {
		// Position 0 always starts a group; since ids are compared only with the row before, an id
		// that comes back later starts a new group.
		return position == 0
				|| stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first so the pinned header paints over them.
		super.dispatchDraw(canvas);
		stickyHeaderBottom = 0;
		if (stickyAdapter == null || getChildCount() == 0) {
			return;
		}
		// Subtracting the list's own header views gives an adapter position; while such a view is
		// first on screen the value is negative and no pinned header is drawn.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= stickyAdapter.getCount()) {
			return;
		}
		stickyHeader = stickyAdapter.getHeaderView(first, stickyHeader, this);
		// The header is not a child and gets no layout pass, so it is measured here at the padded
		// list width and its natural height.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, headerHeight);

		// the next group's header pushes the pinned one up as it arrives
		int top = getPaddingTop();
		// Starts at the second child, since the first visible row's group is the pinned one.
		// Example: header 40 px, padding 0, next group's row top at 25: 25 < 40, so top becomes
		// -15 and the header is drawn 15 px above the list edge.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= stickyAdapter.getCount()) {
				break;
			}
			if (startsGroup(position)) {
				int childTop = getChildAt(i).getTop();
				if (childTop < top + headerHeight) {
					top = childTop - headerHeight;
				}
				break;
			}
		}
		stickyHeaderBottom = top + headerHeight;

		int saveCount = canvas.save();
		// The clip keeps the header inside the horizontal padding and cuts off what is pushed
		// above the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), top);
		stickyHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Decided once at touch-down for the whole gesture; getY is in list coordinates like
			// stickyHeaderBottom.
			downOnStickyHeader = ev.getY() < stickyHeaderBottom;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** A tap on the pinned header selects no row. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Without this, a tap on the pinned header would click the row scrolled under it.
		if (downOnStickyHeader) {
			downOnStickyHeader = false;
			return false;
		}
		return super.performItemClick(view, position, id);
	}

	/** Row of the list: the group header (shown when the row starts a group) above the item. */
	private static class WrapperView extends LinearLayout {
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/**
		 * Views are swapped only when the adapter returns a different instance than the one held,
		 * so recycled views stay in place; the header is always kept at index 0.
		 */
		void update(View header, View item) {
			if (this.header != header) {
				if (this.header != null) {
					removeView(this.header);
				}
				this.header = header;
				// a tap on a row's header is not a tap on the row
				header.setClickable(true);
				addView(header, 0, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (this.item != item) {
				if (this.item != null) {
					removeView(this.item);
				}
				this.item = item;
				addView(item, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private class WrapperAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			// Relays the delegate's change and invalidation notices so the list refreshes when the
			// wrapped adapter does.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's own header and item go back to the delegate as convertViews, so the
			// delegate can reuse them.
			WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = delegate.getView(position, row.item, row);
			View header = delegate.getHeaderView(position, row.header, row);
			row.update(header, item);
			// GONE rather than INVISIBLE, so a row that does not start a group takes no header
			// space.
			row.header.setVisibility(startsGroup(position) ? View.VISIBLE : View.GONE);
			return row;
		}
	}

}
