/*
 * Lists point consumption records under month headers. Each row shows its time and content, and
 * the header above it is visible only when the row's formatted year-month differs from the
 * previous row's. Because grouping compares only neighbouring entries of the data list, each month
 * gets a single header only when the list keeps records of one month together. The colour of the
 * content text depends on the record's status string.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.PointConsumeListResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

/**
 * 积分消费记录适配器
 * 
 * @ClassName:PointConsumeRecordAdapter
 */
public class PointConsumeRecordAdapter extends
	CTHAdapter<PointConsumeListResp> {

    public PointConsumeRecordAdapter(Context context,
	    List<PointConsumeListResp> data) {
	super(context, data);
    }

    @Override
    public int getCount() {
	return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// 获得当前数据
	PointConsumeListResp consumeTemplate = data.get(position);
	HolderViewStatic viewContent = null;
	View view = null;
	// 判断当前视图是否为空
	if (null == convertView) {
	    viewContent = new HolderViewStatic();
	    // 渲染页面
	    view = mInflater.inflate(R.layout.consume_record_item_list, null);
	    // 获得当前创建日期
	    viewContent.tv_creationtime = (TextView) view
		    .findViewById(R.id.tv_creationtime);
	    // 获得当前消费内容
	    viewContent.tv_content = (TextView) view
		    .findViewById(R.id.tv_content);
	    // 获得时间Layout
	    viewContent.layout_date = (LinearLayout) view
		    .findViewById(R.id.layout_date);
	    // 获得日期标题
	    viewContent.pointDate = (TextView) view
		    .findViewById(R.id.transaction_date);
	    view.setTag(viewContent);
	} else {
	    view = convertView;
	    viewContent = (HolderViewStatic) view.getTag();
	}
	// 状态为100时内容以醒目颜色显示
	if ("100".equals(consumeTemplate.getStatus())) {
	    viewContent.tv_content.setTextColor(context.getResources().getColor(
		    R.color.form_text_required));
	} else {
	    viewContent.tv_content.setTextColor(context.getResources().getColor(
		    R.color.member_list_cell));
	}
	String time = consumeTemplate.getCreationtime();
	// 因为后台给出时间戳所以，调用此方法将其转化为具体时间
	String Creationtime = DateUtils.phpToTimeString(time);
	// 转化时间
	String transactionDate = DateUtils.phpToString(time,
		DateUtils.DATE_FORMAT_TEAR_MONTH);
	// 首条数据直接显示
	if (position == 0) {
	    viewContent.layout_date.setVisibility(View.VISIBLE);
	} else {
	    // 获取上一条数据时间
	    String previousDate = data.get(position - 1).getCreationtime();
	    // The previous row's header key is rebuilt from the raw data with the same format, so it
	    // matches the key computed for this row.
	    String previousTransactionDate = DateUtils.phpToString(previousDate,
		    DateUtils.DATE_FORMAT_TEAR_MONTH);
	    // 判断时间是否相等
	    if (!transactionDate.equalsIgnoreCase(previousTransactionDate)) {
		// 时间不同显示
		viewContent.layout_date.setVisibility(View.VISIBLE);
	    } else {
		// 时间相同不显示
		viewContent.layout_date.setVisibility(View.GONE);
	    }
	}
	// 设置日期
	viewContent.pointDate.setText(transactionDate);
	// 设置时间
	viewContent.tv_creationtime.setText(Creationtime);
	// 设置内容
	viewContent.tv_content.setText(consumeTemplate.getContent());
	return view;
    }

    /**
     * Caches the header layout, header title, time and content views of an inflated record row.
     */
    static class HolderViewStatic {
	// 时间
	LinearLayout layout_date;
	// 获取标题
	TextView pointDate;
	// 创建日期
	TextView tv_creationtime;
	// 消费内容
	TextView tv_content;

    }

}
