/*
 * Binds message center entries to rows with a title, a short time label, a read-state color and a
 * category icon, plus a delete button that replaces the arrow icon in edit mode. The time label
 * depends on the current date: another year shows the year, today shows the clock time, and other
 * days show month and day. Edit mode is set through setShowBtnDelFlag, and delete taps go by
 * position to the listener from delBtnClick.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.android.adapter.CTHAdapter;
import com.fennonor.app.entity.MessageCenterResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.wcf.listener.DelBtnOnClickListener;
import com.fennonor.cardtoon.activity.R;

import java.util.Calendar;
import java.util.List;

public class MessageCenteradapter extends CTHAdapter<MessageCenterResp> {

	private boolean showBtnDelFlag;
	private DelBtnOnClickListener delBtnOnClickListener;

	public MessageCenteradapter(Context context, List<MessageCenterResp> data) {
		super(context, data);

	}

	static class HolderViewStatic {
		TextView txt_msg;
		TextView txt_date;
		ImageView imageview;
		ImageView image_greater;
		Button btndel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent;
		MessageCenterResp messageCenterResp = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.message_center_list_item,
					null);
			viewContent.txt_msg = (TextView) convertView
					.findViewById(R.id.txt_msg);
			viewContent.txt_date = (TextView) convertView
					.findViewById(R.id.txt_date);
			viewContent.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewContent.btndel = (Button) convertView
					.findViewById(R.id.btn_del);
			viewContent.image_greater = (ImageView) convertView
					.findViewById(R.id.imageview2);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		if (data != null) {
			if (messageCenterResp != null) {
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				// Calendar months start at 0, so one is added. Month and day are then zero-padded
				// to match the two-digit fields of the formatted creation time.
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DATE);
				String creationtime = DateUtils.phpToString(
						messageCenterResp.getCreationtime(), "MM-dd");
				String clockTime = DateUtils.phpToString(
						messageCenterResp.getCreationtime(), "HH:mm");
				String date = DateUtils.phpToString(
						messageCenterResp.getCreationtime(),
						DateUtils.DATE_FORMAT_DB);
				String months;
				if (month < 10) {
					months = "0" + month;
				} else {
					months = month + "";
				}
				String days;

				if (day < 10) {
					days = "0" + day;
				} else {
					days = day + "";
				}
				// Characters 0 to 3 of the formatted date are read as the year and 4 to 7 as month
				// and day. E.g. today being month 3 day 7 gives "0307", and a message from this
				// year with "0307" shows its HH:mm time.
				if (!date.substring(0, 4).equalsIgnoreCase(year + "")) {
					viewContent.txt_date.setText(date.substring(0, 4));
				} else if (date.substring(4, 8).equalsIgnoreCase(
						months + "" + days + "")) {
					viewContent.txt_date.setText(clockTime);
				} else {
					viewContent.txt_date.setText(creationtime);
				}

				viewContent.txt_msg.setText(messageCenterResp.getTitle());
				// An isread value of "0" marks an unread message in faint yellow; any other value
				// uses the normal title and date colors.
				if ("0".equalsIgnoreCase(messageCenterResp.getIsread())) {
					viewContent.txt_msg.setTextColor(context.getResources()
							.getColor(R.color.faintyellow));
					viewContent.txt_date.setTextColor(context.getResources()
							.getColor(R.color.faintyellow));
				} else {
					viewContent.txt_msg.setTextColor(context.getResources()
							.getColor(R.color.trend_statement_tilte));
					viewContent.txt_date.setTextColor(context.getResources()
							.getColor(R.color.form_text));
				}

				// Main types 1, 2 and 3 pick the system, personal and marketing icons; any other
				// value leaves the image as it was.
				if ("1".equalsIgnoreCase(messageCenterResp.getMaintype())) {
					viewContent.imageview
							.setImageResource(R.drawable.system_messages);
				} else if ("2".equalsIgnoreCase(messageCenterResp.getMaintype())) {
					viewContent.imageview
							.setImageResource(R.drawable.personal_information);
				} else if ("3".equalsIgnoreCase(messageCenterResp.getMaintype())) {
					viewContent.imageview
							.setImageResource(R.drawable.marketing_promotion);
				}
			}
			viewContent.btndel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delBtnOnClickListener.delFinsh(position);
				}
			});
			// Made non-focusable so the button does not take focus away from the list row, keeping
			// the row itself clickable.
			viewContent.btndel.setFocusable(false);
			if (showBtnDelFlag) {
				viewContent.btndel.setVisibility(View.VISIBLE);
				viewContent.image_greater.setVisibility(View.GONE);

			} else {
				viewContent.image_greater.setVisibility(View.VISIBLE);
				viewContent.btndel.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setShowBtnDelFlag(boolean showBtnDelFlag) {
		this.showBtnDelFlag = showBtnDelFlag;
	}

	public void delBtnClick(DelBtnOnClickListener listener) {
		delBtnOnClickListener = listener;
	}
}
