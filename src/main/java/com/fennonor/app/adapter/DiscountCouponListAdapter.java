/*
 * Renders each coupon holding with its card name, coupon title, an optional image, and a state
 * label. The label comes from comparing DateUtils.getCurrentDate with the coupon's start and end
 * dates, which are parsed by DateUtils.getLongDateString. Inside that window the label shows
 * either "used" in red, when use_count is not "0", or the days left in green. Outside the window
 * it shows "not started" in green or "expired" in red.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.CardStoreBizCardResp;
import com.fennonor.app.entity.CouponInfoResp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.SNInfoResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscountCouponListAdapter extends CTHAdapter<DiscountCouponListResp> {

	private LayoutInflater mInflater;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscountCouponListAdapter(Context context, List<DiscountCouponListResp> data,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each entry combines coupon details, serial-number usage and card info, and all three are
		// read before binding.
		CouponInfoResp couponInfoResp = data.get(position).getCoupon_info();

		SNInfoResp snInfoResp = data.get(position).getSninfo();

		CardStoreBizCardResp cardResp = data.get(position).getBizcard();

		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_item_list,
					null);
			viewContent.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewContent.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			viewContent.tv_effective = (TextView) convertView
					.findViewById(R.id.tv_effective);
			viewContent.coupon_image = (ImageView) convertView
					.findViewById(R.id.coupon_image);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		if (data != null) {
			viewContent.tv_title.setText(cardResp.getCardname());
			// 取出当前系统的日期
			long currentTime = DateUtils.getCurrentDate();
			viewContent.tv_effective.setText(couponInfoResp.getTitle());
			// The image is shown only when the url has characters other than whitespace. Otherwise
			// it is hidden, so a recycled row does not show an old image.
			if (couponInfoResp.getImageurl().trim().length() > 0) {
				// 获取优惠券图片
				viewContent.coupon_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(couponInfoResp.getImageurl(), viewContent.coupon_image ,
						options);
			} else {
				viewContent.coupon_image.setVisibility(View.GONE);
			}
			// The start is padded to 00:00:00 and the end to 23:59:59, so the window covers both
			// the whole start day and the whole end day.
			long start_data = DateUtils.getLongDateString(
					couponInfoResp.getStart_date() + " 00:00:00");

			long end_data = DateUtils.getLongDateString(couponInfoResp
					.getEnd_date() + " 23:59:59");

			Log.e("coupon", "current:" + currentTime + " begin:" + start_data
					+ " end:" + end_data);

			// Both bounds are inclusive, so the exact start and end instants count as valid.
			if (currentTime <= end_data && currentTime >= start_data) {
				Log.e("coupon", "coupon is valid");

				try {
					// The literal is on the left, so any use count other than "0", including null,
					// is shown as used.
					if (!"0".equals(snInfoResp.getUse_count())) {
						viewContent.tv_state.setText(context.getResources()
								.getString(R.string.discount_coupon_details_activity_used));
						Resources resource = context.getResources();
						ColorStateList csl = resource
								.getColorStateList(R.color.red);
						if (csl != null) {
							viewContent.tv_state.setTextColor(csl);
						}
					} else {
						// 计算优惠券剩余天数
						long daysLeft = ((end_data - currentTime) / (60 * 60 * 24)) + 1;
						viewContent.tv_state.setText(context.getResources()
								.getString(R.string.days_left)
								+ daysLeft
								+ context.getResources().getString(R.string.days));
						Resources resource = context.getResources();
						ColorStateList csl = resource
								.getColorStateList(R.color.green);
						if (csl != null) {
							viewContent.tv_state.setTextColor(csl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				// 优惠券未开始或已过期
				if (currentTime < start_data) {
					viewContent.tv_state.setText(context.getResources()
							.getString(R.string.discount_coupon_details_activity_nostart));
					Resources resource = context.getResources();
					ColorStateList csl = resource
							.getColorStateList(R.color.green);
					if (csl != null) {
						viewContent.tv_state.setTextColor(csl);
					}
				} else {
					viewContent.tv_state.setText(context.getResources()
							.getString(R.string.discount_coupon_details_activity_have_expired));
					Resources resource = context.getResources();
					ColorStateList csl = resource.getColorStateList(R.color.red);
					if (csl != null) {
						viewContent.tv_state.setTextColor(csl);
					}
				}
			}
		}
		return convertView;
	}
	
	static class HolderViewStatic {
		TextView tv_title;
		TextView tv_effective;
		TextView tv_state;
		ImageView coupon_image;
	}
}
