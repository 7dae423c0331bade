/*
 * Binds a list of coupon serial records to rows that show the serial number, the validity range
 * and a status. The status is either a use button for an unused, unexpired coupon or a used or
 * expired stamp. Row views are recycled through a holder stored as the view's tag. Button taps go
 * back to the caller as the row position, through the listener given to setItemBtnOnClickListener.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.DiscountCouponNewSnInfoResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.wcf.listener.ItemBtnOnClickListener;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

public class DiscountCouponNewSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp> {

	private LayoutInflater mInflater;

	private ItemBtnOnClickListener itemBtnOnClickListener;

	public DiscountCouponNewSNListAdapter(Context context,
			List<DiscountCouponNewSnInfoResp> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	static class HolderViewStatic {
		TextView tv_coupon_sn;
		TextView tv_effective;
		ImageView iv_used;
		Button btn_use;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = data
				.get(position);
		// Only a new row inflates the layout and looks up its four child views. A recycled row
		// reuses the holder saved in its tag, so setTag must stay paired with the inflation.
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(
					R.layout.discount_coupon_new_sn_item_list, null);
			viewContent.tv_coupon_sn = (TextView) convertView
					.findViewById(R.id.tv_coupon_sn);
			viewContent.tv_effective = (TextView) convertView
					.findViewById(R.id.tv_effective);
			viewContent.iv_used = (ImageView) convertView
					.findViewById(R.id.iv_used);
			viewContent.btn_use = (Button) convertView
					.findViewById(R.id.btn_use);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		if (discountCouponNewSnInfoResp != null) {
			viewContent.tv_coupon_sn.setText(discountCouponNewSnInfoResp
					.getSn());
			// Shows the range as the start and end date strings joined by a dash, exactly as they
			// arrive.
			viewContent.tv_effective.setText(discountCouponNewSnInfoResp
					.getStart_date()
					+ "—"
					+ discountCouponNewSnInfoResp.getEnd_date());
			String status = discountCouponNewSnInfoResp.getStatus();
			if ("0".equals(status)) {
				// The end date is extended to its last second, 23:59:59, and converted from
				// milliseconds to seconds, so a coupon stays usable through the whole of its end
				// day; e.g. 1700000000000 ms becomes 1700000000.
				long endTime = DateUtils
						.getDateString(
								discountCouponNewSnInfoResp.getEnd_date()
										+ " 23:59:59", null).getTime() / 1000;
				long currentTime = DateUtils.getCurrentDate();
				// 未使用
				if (endTime >= currentTime) {
					viewContent.btn_use.setVisibility(View.VISIBLE);
					viewContent.iv_used.setVisibility(View.GONE);
				} else {
					// 过期
					viewContent.btn_use.setVisibility(View.GONE);
					viewContent.iv_used.setVisibility(View.VISIBLE);
					viewContent
							.iv_used
							.setBackgroundResource(R.drawable.coupon_status_outofdate);
				}

			} else if ("1".equals(status)) {
				// 已使用
				viewContent.btn_use.setVisibility(View.GONE);
				viewContent.iv_used.setVisibility(View.VISIBLE);
				viewContent
						.iv_used
						.setBackgroundResource(R.drawable.coupon_status_used_tag);
			}
		}
		// The listener is attached on every bind, not only at inflation, so a recycled button
		// reports the position of the row it now shows. With no listener set, taps are ignored.
		viewContent.btn_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemBtnOnClickListener!=null){
					itemBtnOnClickListener.clickFinish(position);
				}
				
				
			}
		});
		return convertView;
	}

	public ItemBtnOnClickListener getItemBtnOnClickListener() {
		return itemBtnOnClickListener;
	}

	/**
	 * Can be called after the list is shown, because each tap reads the field when it happens.
	 */
	public void setItemBtnOnClickListener(
			ItemBtnOnClickListener itemBtnOnClickListener) {
		this.itemBtnOnClickListener = itemBtnOnClickListener;
	}
	
}
