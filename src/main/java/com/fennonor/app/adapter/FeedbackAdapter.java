/*
 * Binds feedback entries to rows showing the text, the creation time, a replied label when a reply
 * exists, and a month header above the first entry of each month. The header decision compares
 * each row's month with the previous entry in the list, so entries must already be ordered by time
 * for each month to get a single header.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.R;

import java.util.List;

public class FeedbackAdapter extends CTHAdapter<FeedbackResp> {

	public FeedbackAdapter(Context context, List<FeedbackResp> data) {
		super(context, data);
	}

	static class HolderViewStatic {
		TextView lblContent;

		TextView lblDate;

		TextView lblStatus;

		LinearLayout time_layout;

		TextView feedtime;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is filled only for new rows; for recycled rows it is replaced by the one
		// stored in the tag.
		HolderViewStatic viewContent = new HolderViewStatic();

		FeedbackResp feedbackResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feedback_list_item, null);
			viewContent.lblContent = (TextView) convertView
					.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatus = (TextView) convertView
					.findViewById(R.id.lbl_status);
			viewContent.feedtime = (TextView) convertView
					.findViewById(R.id.feedtime);
			viewContent.time_layout = (LinearLayout) convertView
					.findViewById(R.id.time_layout);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		viewContent.lblContent.setText(feedbackResp.getContent());
		String str_feedtime;
		// Any non-empty reply marks the entry as replied. INVISIBLE rather than GONE keeps the
		// label's space, so the row layout does not shift.
		if (feedbackResp.getReplycontent() != null
				&& feedbackResp.getReplycontent().length() > 0) {
			viewContent.lblStatus.setText(context.getResources().getString(
					R.string.feedback_activity_already_reply));
			viewContent.lblStatus.setVisibility(View.VISIBLE);
		} else {
			viewContent.lblStatus.setText("");
			viewContent.lblStatus.setVisibility(View.INVISIBLE);
		}

		String time = feedbackResp.getCreationtime();
		// The same creation time string is formatted twice: as a full time for the row, and as
		// year-month for the header comparison.
		String Creationtime = DateUtils.phpToTimeString(time);

		str_feedtime = DateUtils.phpToString(time,
				DateUtils.DATE_FORMAT_TEAR_MONTH);
		// 根据日期显示模块
		if (position == 0) {
			viewContent.time_layout.setVisibility(View.VISIBLE);
		} else {
			// E.g. two consecutive entries in the same month give equal header strings, so the
			// second row hides its header.
			String previousDate = data.get(position - 1).getCreationtime();
			String previousTransactionDate = DateUtils.phpToString(previousDate,
					DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!str_feedtime.equalsIgnoreCase(previousTransactionDate)) {
				viewContent.time_layout.setVisibility(View.VISIBLE);
			} else {
				viewContent.time_layout.setVisibility(View.GONE);
			}
		}
		viewContent.feedtime.setText(str_feedtime);
		viewContent.lblDate.setText(Creationtime);
		return convertView;
	}

}
