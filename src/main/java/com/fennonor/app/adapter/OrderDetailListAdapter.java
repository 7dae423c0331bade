/*
 * Shows each order detail line as its title and a price text built as price, an asterisk and
 * amount, so a price of 12.5 with amount 2 displays as "12.5*2". Rows are inflated once and then
 * recycled through a holder kept in the view tag.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.OrderDetailListResp;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

/**
 * 订单详情list页面
 * 
 * @ClassName:OrderDetailListAdapter
 */
public class OrderDetailListAdapter extends CTHAdapter<OrderDetailListResp> {

	public OrderDetailListAdapter(Context context,
			List<OrderDetailListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得数据
		OrderDetailListResp orderDetailListResp = data.get(position);
		HolderViewStatic viewContent = null;
		// 初始化
		View view = null;
		// 判断当前视图是否为空
		if (null == convertView) {
			viewContent = new HolderViewStatic();
			// 渲染页面
			view = mInflater.inflate(R.layout.order_detail_list_item, null);
			// 订单标题
			viewContent.tv_title = (TextView) view.findViewById(R.id.tv_title);
			// 选项价格
			viewContent.tv_price = (TextView) view.findViewById(R.id.tv_price);
			// 添加标签
			view.setTag(viewContent);
		} else {
			view = convertView;
			viewContent = (HolderViewStatic) view.getTag();
		}
		// A null entry in the list is tolerated, and in that case no text is set on the row.
		if (null != orderDetailListResp) {
			viewContent.tv_title.setText(orderDetailListResp.getTitle());
			// The asterisk is a literal separator, and no line total is computed here.
			viewContent.tv_price.setText(String.valueOf(orderDetailListResp
					.getPrice())
					+ "*" + orderDetailListResp.getAmount());
		}
		return view;
	}

	/**
	 * Caches the two text views of an inflated row for reuse when the row is recycled.
	 */
	static class HolderViewStatic {
		// 订单标题
		TextView tv_title;
		// 选项价格
		TextView tv_price;
	}
}
