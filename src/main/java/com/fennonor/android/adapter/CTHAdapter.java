/*
 * Base list adapter that serves rows straight from the caller's list, which it keeps by reference:
 * the count and the items all come from data. Subclasses build the row views with mInflater.
 */
package com.fennonor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows in data; subclasses build the row views.
 */
public abstract class CTHAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> data;

	protected LayoutInflater mInflater;

	public CTHAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

}
