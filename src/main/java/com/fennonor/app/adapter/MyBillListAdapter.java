/*
 * Groups bills by calendar month for an expandable list. setData walks the bill list and builds
 * two parallel lists: group holds the month labels and child holds the bills of each month, and
 * every getter reads both by the same index. Group headers show the month and the sum of its
 * amounts, and child rows show a bill with an optional delete button. Expanding one group
 * collapses all others. setData must run before the list is shown and again after the bill list
 * changes, since until then there are no groups.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fennonor.app.entity.MyBillResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.wcf.listener.BtnOnClickListener;
import com.fennonor.cardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyBillListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ExpandableListView mExpListView;
	private List<MyBillResp> datas;
	private List<String> group;
	private List<List<MyBillResp>> child;

	/**
	 * Receives the bill itself, not its position, when its delete button is tapped.
	 */
	private BtnOnClickListener<MyBillResp> delBtnOnClickListener;

	/**
	 * Read on each child bind, so a change shows on the next rebind.
	 */
	public boolean isDelBtnShow;

	class ViewHolder {
		TextView lblDate;
		TextView lblContent;
		TextView lblAmount;
		Button btn_del;
	}

	class HeaderViewHolder {
		TextView titleDate;
	}

	public MyBillListAdapter(Context context,
			ExpandableListView mExpListView, List<MyBillResp> datas) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mExpListView = mExpListView;
		this.datas = datas;
		group = new ArrayList<String>();
		child = new ArrayList<List<MyBillResp>>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewContent = new ViewHolder();
		final MyBillResp myBillResp = child.get(groupPosition).get(
				childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_bill_childlist_item,
					parent, false);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblAmount = (TextView) convertView
					.findViewById(R.id.amount);
			viewContent.btn_del = (Button) convertView
					.findViewById(R.id.btn_del);
			convertView.setTag(viewContent);
		} else {
			viewContent = (ViewHolder) convertView.getTag();
		}
		viewContent.lblContent.setText(myBillResp.getContent());
		viewContent.lblAmount.setText(myBillResp.getAmount() + "");
		String date = myBillResp.getCreationtime();
		viewContent.lblDate.setText(DateUtils.phpToTimeString(date));
		viewContent.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				delBtnOnClickListener.onClick(myBillResp);
			}
		});

		if (isDelBtnShow) {
			viewContent.btn_del.setVisibility(View.VISIBLE);
		} else {
			viewContent.btn_del.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.my_bill_grouplist_item,
					parent, false);
			holder.titleDate = (TextView) convertView
					.findViewById(R.id.title_date);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// E.g. a month with amounts 10.5 and 4.5 shows its label followed by "（15.0）".
		holder.titleDate.setText(group.get(groupPosition) + " （"
				+ totalAmount(child.get(groupPosition)) + "）");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable: every child id is 0 and group ids are just positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Collapses every other expanded group before expanding this one, so at most one month is
		// open at a time.
		int cnt = getGroupCount();
		for (int i = 0; i < cnt; i++) {
			if (groupPosition != i) {// 关闭其他分组
				if (mExpListView.isGroupExpanded(i)) {
					mExpListView.collapseGroup(i);
				}
			}
		}
		super.onGroupExpanded(groupPosition);
	}

	public void delBtnOnClick(BtnOnClickListener<MyBillResp> delBtnOnClickListener) {
		this.delBtnOnClickListener = delBtnOnClickListener;
	}

	private double totalAmount(List<MyBillResp> datas) {
		// Sums as a double, so the header shows Java's double text form, such as 15.0.
		double sum = 0;
		for (MyBillResp entity : datas) {
			sum += entity.getAmount();
		}
		return sum;
	}

	public void setData() {
		// 分组列表
		group.clear();
		child.clear();
		// Each bill is compared only with the one before it, so bills of the same month share a
		// group only when they are adjacent in datas. The list is expected to be ordered by time.
		for (int i = 0; i < datas.size(); i++) {
			MyBillResp myBillResp = datas.get(i);
			SimpleDateFormat bookDateDF = new SimpleDateFormat("yyyy-MM");
			String date = myBillResp.getCreationtime();
			if (i == 0) {
				// Creation time is a seconds string; appending "000" turns it into milliseconds
				// for the formatter, e.g. "1700000000" becomes 1700000000000. The first bill
				// always opens a group, and child.get(i) is child 0 here because both lists were
				// just cleared.
				group.add(bookDateDF.format(Long.parseLong(date + "000")));
				child.add(new ArrayList<MyBillResp>());
				child.get(i).add(myBillResp);
			} else {
				String preDateString = bookDateDF.format(Long
						.parseLong(datas.get(i - 1).getCreationtime() + "000"));
				String currentDateString = bookDateDF.format(Long
						.parseLong(date + "000"));
				// A matching month appends the bill to the last group. A new month starts a new
				// label and a new bill list at the same index.
				if (preDateString.equals(currentDateString)) {
					child.get(child.size() - 1).add(myBillResp);
				} else {
					group.add(currentDateString);
					child.add(new ArrayList<MyBillResp>());
					child.get(child.size() - 1).add(myBillResp);
				}
			}
		}

	}
}
