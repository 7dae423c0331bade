/*
 * Date-and-time picker dialog built on DateSlider with the datetimeslider layout. It passes
 * optional minimum and maximum bounds up to the parent, and its title shows the selected moment
 * with the minutes rounded down.
 */
package com.fennonor.app.datetimedialog;

import android.content.Context;

import com.fennonor.cardtoon.activity.R;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

	public DateTimeSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
		// With no bounds given, null minimum and maximum dates are passed to the parent.
		this(context, callBack, calendar, null, null);
	}

	public DateTimeSlider(Context context, OnDateSetListener callBack, Calendar calendar, Calendar minDate, Calendar maxDate) {
		super(context, R.layout.datetimeslider, callBack, calendar, minDate, maxDate);
	}

	@Override protected void setTitle() {
		if (mTitleText != null) {
			Calendar cal = getTime();
			// Integer division rounds the minute down to the nearest multiple of
			// TimeLabeler.MINUTEINTERVAL; with an interval of 15, for example, 37 becomes 30.
			int minutes = cal.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
			mTitleText.setText(String.format("选择时间: %te/%tm/%ty %tH:%02d", cal, cal, cal, cal, minutes));
		}
	}

}
