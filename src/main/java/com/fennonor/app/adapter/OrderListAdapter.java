/*
 * Renders each order as a row with its number prefixed by "NO.", the creation time formatted
 * through DateUtils, the total price, the memo and a status badge. The integer status picks the
 * badge background colour and the total-price text colour. When the order's own advice text is
 * empty, it also supplies a default status label from resources. Rows are recycled through a
 * holder kept in the view tag, so these values are written again on every bind.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.OrderListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

/**
 * 订单列表适配器
 * 
 * @ClassName:OrderListAdapter
 */
public class OrderListAdapter extends CTHAdapter<OrderListResp> {
    public OrderListAdapter(Context context, List<OrderListResp> data) {
	super(context, data);
    }

    @Override
    public int getCount() {
	return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// 获得数据
	OrderListResp orderListResp = data.get(position);
	HolderViewStatic viewContent = null;
	// 初始化
	View view = null;
	// 判断当前视图是否为空
	if (null == convertView) {
	    viewContent = new HolderViewStatic();
	    // 渲染页面
	    view = mInflater.inflate(R.layout.order_list_item, null);
	    // 订单编号
	    viewContent.tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
	    // 创建时间
	    viewContent.tv_creationtime = (TextView) view
		    .findViewById(R.id.tv_creationtime);
	    // 总价
	    viewContent.tv_totalprice = (TextView) view
		    .findViewById(R.id.tv_totalprice);
	    // 备注
	    viewContent.tv_memo = (TextView) view.findViewById(R.id.tv_memo);
	    // tv_advice 订单状态
	    viewContent.tv_advice = (TextView) view.findViewById(R.id.tv_advice);
	    view.setTag(viewContent);
	} else {
	    view = convertView;
	    viewContent = (HolderViewStatic) view.getTag();
	}
	if (null != orderListResp) {
	    viewContent.tv_orderno.setText("NO." + orderListResp.getOrderno());
	    // The creation time arrives as a timestamp string, and DateUtils turns it into month, day
	    // and time text using DATE_FORMAT_MONTH_DAY_TIME.
	    viewContent.tv_creationtime.setText(DateUtils.phpToString(
		    orderListResp.getCreationtime(),
		    DateUtils.DATE_FORMAT_MONTH_DAY_TIME));
	    viewContent.tv_totalprice.setText(orderListResp.getTotalprice());
	    viewContent.tv_memo.setText(orderListResp.getMemo());
	    // Server-provided advice text takes priority; each case below replaces it with a localized
	    // default only when StringUtils.isEmpty reports it empty.
	    String advice = orderListResp.getAdvice();
	    int status = orderListResp.getStatus();
	    // Statuses -3, -2, -1 and 2 colour the total price with form_text, while 0 and 1 use
	    // mycardtoon_nav_bg. For example, status 0 with an empty advice text gets the unprocessed
	    // background, the nav colour on the price and the unprocessed label.
	    switch (status) {
	    case -3:
		// 表示已过期
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_out_date_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.form_text));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_out_date_status);
		}
		break;
	    case -2:
		// 表示已取消
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_cancel_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.form_text));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_cancel_status);
		}
		break;
	    case -1:
		// 表示已拒绝 -1
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_reject_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.form_text));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_reject_status);
		}
		break;
	    case 0:
		// 表示未处理 0
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_unprocessed_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.mycardtoon_nav_bg));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_unprocessed_status);
		}
		break;
	    case 1:
		// 表示已确认 1
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_confirm_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.mycardtoon_nav_bg));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_confirm_status);
		}
		break;
	    case 2:
		// 表示已完成 2
		viewContent.tv_advice.setBackgroundColor(context.getResources()
			.getColor(R.color.order_complete_bg));
		viewContent.tv_totalprice.setTextColor(context.getResources()
			.getColor(R.color.form_text));
		if (StringUtils.isEmpty(advice)) {
		    advice = context.getResources().getString(
			    R.string.order_detail_status_complete_status);
		}
		break;
	    // For any other status code no colour is set, and the advice text is shown exactly as
	    // received.
	    default:
		break;
	    }
	    // This runs after the switch so the badge shows any default label chosen in the branches
	    // above.
	    viewContent.tv_advice.setText(advice);
	}
	return view;
    }

    /**
     * Caches the five text views of an inflated order row so a recycled row is rebound without
     * lookups.
     */
    static class HolderViewStatic {
	// 订单编号
	TextView tv_orderno;
	// 创建时间
	TextView tv_creationtime;
	// 总价
	TextView tv_totalprice;
	// 备注
	TextView tv_memo;
	// 该笔订单的处理状态(-3已过期1确认订单0未处理-1处理驳回2完成-2取消)
	TextView tv_advice;
    }
}
