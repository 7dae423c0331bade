/*
 * Shows coupon summaries, each with an image or a placeholder, the name, the title, an amount
 * prefixed with a currency sign, and counts of used, available and expired coupons. A type badge
 * is chosen from the isalliance code, and the new tag is hidden on every row.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.DiscountCouponNewListResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscountCouponNewListAdapter extends CTHAdapter<DiscountCouponNewListResp> {

	private LayoutInflater mInflater;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscountCouponNewListAdapter(Context context,List<DiscountCouponNewListResp> data,DisplayImageOptions options,ImageLoader imageLoader) {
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
		DiscountCouponNewListResp discountCouponNewListResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.discount_coupon_new_item_list,null);
			viewContent.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewContent.tv_coupon_title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
			viewContent.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewContent.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			viewContent.iv_new_tag = (ImageView) convertView.findViewById(R.id.iv_new_tag);
			viewContent.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewContent.tv_already_use = (TextView) convertView.findViewById(R.id.tv_already_use);
			viewContent.tv_available = (TextView) convertView.findViewById(R.id.tv_available);
			viewContent.tv_expire = (TextView) convertView.findViewById(R.id.tv_expire);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		if (discountCouponNewListResp != null) {
			// When StringUtils.isNotEmpty accepts the url, ImageLoader loads the image. Otherwise
			// placeholder2 is set directly, which also replaces any image left from a recycled
			// row.
			if(StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl()))
				imageLoader.displayImage(discountCouponNewListResp.getImageurl(), viewContent.iv_image, options);
			else
				viewContent.iv_image.setImageResource(R.drawable.placeholder2);
			viewContent.tv_shop_name.setText(discountCouponNewListResp.getName());
			viewContent.tv_coupon_title.setText(discountCouponNewListResp.getTitle());
			viewContent.tv_price.setText("￥"+discountCouponNewListResp.getAmount());
			// The counts are wrapped in labels for used, available and expired. For example, a
			// used count of 3 shows as 已用(3).
			viewContent.tv_already_use.setText("已用("+discountCouponNewListResp.getUsed()+")");
			viewContent.tv_available.setText("可用("+discountCouponNewListResp.getUnuse()+")");
			viewContent.tv_expire.setText("过期("+discountCouponNewListResp.getExpire()+")");
			String isalliance=discountCouponNewListResp.getIsalliance();
			// The codes "0", "1" and "2" select the common, alliance and ticket badges. Any other
			// value, including null, leaves the background as it was.
			if("0".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_common);
			}else if("1".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_alliance);
			}else if("2".equals(isalliance)){
				viewContent.iv_type.setBackgroundResource(R.drawable.coupon_type_ticket);
			}
			viewContent.iv_new_tag.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class HolderViewStatic {
		TextView tv_shop_name;
		TextView tv_coupon_title;
		ImageView iv_image;
		ImageView iv_type;
		ImageView iv_new_tag;
		TextView tv_price;
		TextView tv_already_use;
		TextView tv_available;
		TextView tv_expire;
	}
}
