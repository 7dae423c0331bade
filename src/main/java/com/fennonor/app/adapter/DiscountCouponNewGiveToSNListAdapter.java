/*
 * Lists coupon serial numbers, each with its validity range and a checkbox. The checked state
 * comes from a map that the caller passes in, keyed by row position. The adapter only reads that
 * map, so selection changes must be written into it elsewhere and followed by a refresh.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.DiscountCouponNewSnInfoResp;
import com.fennonor.cardtoon.activity.R;

import java.util.HashMap;
import java.util.List;

public class DiscountCouponNewGiveToSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp> {
	
	private LayoutInflater mInflater;
	
	/**
	 * Keys are row positions, and only whether a non-null value is present matters. For example,
	 * {3: any value} checks only row 3.
	 */
	private HashMap<Integer, String> selectedMap;
	
	public DiscountCouponNewGiveToSNListAdapter(Context context,List<DiscountCouponNewSnInfoResp> data,HashMap<Integer, String> selectedMap) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.selectedMap = selectedMap;
	}

	@Override
	public int getCount() { return data.size();}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_new_giveto_item_list, null);
			viewContent.tv_coupon_sn = (TextView)convertView.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective = (TextView)convertView.findViewById(R.id.tv_effective);
			viewContent.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// The texts are bound only when the entry at this position is non-null.
		if(discountCouponNewSnInfoResp != null){
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			// The start and end dates are joined with an em dash.
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp.getStart_date()+"—"+discountCouponNewSnInfoResp.getEnd_date());
		}
		// 解决复用 convertView 时复选框自动选择的问题
		if(selectedMap != null && selectedMap.get(position) != null){
			viewContent.cb_select.setChecked(true);
		}else{
			viewContent.cb_select.setChecked(false);
		}
		return convertView;
	}
	
	 static class HolderViewStatic{
		TextView tv_coupon_sn;
		TextView tv_effective;
	    CheckBox cb_select;
	}
}
