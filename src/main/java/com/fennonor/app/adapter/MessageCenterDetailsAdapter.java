/*
 * List adapter that shows each string of data as the text of one inflated row.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

/**
 * 交易详情中使用的优惠券: one line of text for each coupon.
 */
public class MessageCenterDetailsAdapter extends CTHAdapter<String> {

	public MessageCenterDetailsAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		View view = null;
		// A row is inflated only when none is recycled; the holder stored as the view's tag saves
		// the findViewById on reuse.
		if (null == convertView) {
			viewContent = new HolderViewStatic();
			// Inflated without a parent, so the layout's root layout params are not applied.
			view = mInflater.inflate(R.layout.message_center_details_item, null);
			viewContent.tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
			view.setTag(viewContent);
		} else {
			view = convertView;
			viewContent = (HolderViewStatic) view.getTag();
		}
		viewContent.tv_coupon.setText(data.get(position));
		return view;
	}

	static class HolderViewStatic {
		// 优惠券标题(券号)
		TextView tv_coupon;
	}
}
