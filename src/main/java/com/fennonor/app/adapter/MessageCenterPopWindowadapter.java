/*
 * Fills a popup menu of message categories. Each row shows the title string at its position; rows
 * 1 to 4 carry a fixed icon chosen by position, and row 0 has no icon. The icon mapping depends
 * only on position, so the title list must keep the same category order.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

public class MessageCenterPopWindowadapter extends CTHAdapter<String> {
	private List<String> list;
	private LayoutInflater minflater;

	public MessageCenterPopWindowadapter(Context context, List<String> data) {
		super(context, data);
		list = data;

		minflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// 优化listview
		if (convertView == null) {
			convertView = minflater
					.inflate(R.layout.message_center_popiten, null);

			holder.textView = (TextView) convertView
					.findViewById(R.id.coupon_title);
			holder.pop_image = (ImageView) convertView
					.findViewById(R.id.pop_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(list.get(position));
		// Row 0 hides the icon. Visibility is reset on every bind because a recycled row may come
		// from an icon row.
		if (position == 0) {
			holder.pop_image.setVisibility(View.GONE);
		} else {
			holder.pop_image.setVisibility(View.VISIBLE);
		}
		// Icons are matched by position alone, not by the title text.
		if (position == 1) {
			holder.pop_image
					.setImageResource(R.drawable.system_messages_pul);
		}else if(position == 2){
			holder.pop_image
			.setImageResource(R.drawable.personal_information_pul);
		}else if(position == 3){
			holder.pop_image
			.setImageResource(R.drawable.marketing_promotion_pul);
		}else if(position == 4){
			holder.pop_image
			.setImageResource(R.drawable.unread);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView pop_image;
		TextView textView;
	}

}
