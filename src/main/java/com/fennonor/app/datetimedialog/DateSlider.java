/*
 * Dialog that keeps one Calendar, mTime, in step with a DatePicker and a 24-hour TimePicker from
 * the layout given to the constructor. Each picker change writes into mTime. timeChanged clamps it
 * to the optional bounds, and if it moved, showTime pushes it back into both pickers with their
 * listeners muted. The subclass's setTitle then shows the result. OK passes a copy to the listener
 * and closes the dialog; Cancel only closes it.
 */
package com.fennonor.app.datetimedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennonor.cardtoon.activity.R;

import java.util.Calendar;

/**
 * Dialog for picking a date and time, kept within optional bounds. OK hands the picked time to
 * the OnDateSetListener; the title shows it while it changes (subclasses word it in setTitle).
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selected);
	}

	protected TextView mTitleText;

	private int mLayoutID;
	private OnDateSetListener onDateSetListener;
	/**
	 * The single picked time; copied in from initialTime and out in getTime, so callers never
	 * share this instance.
	 */
	private Calendar mTime;
	/**
	 * Either bound may be null for no limit.
	 */
	private Calendar minTime, maxTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/** set while the pickers are moved from code, so their listeners leave mTime alone */
	private boolean showingTime;

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context);
		this.mLayoutID = layoutID;
		this.onDateSetListener = l;
		this.minTime = minTime;
		this.maxTime = maxTime;
		mTime = Calendar.getInstance();
		mTime.setTimeInMillis(initialTime.getTimeInMillis());
		// Clamped before the pickers exist, so they open at an allowed time; the result is not
		// needed here.
		clamp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayoutID);

		mTitleText = (TextView) findViewById(R.id.tv_dateslider_title);
		datePicker = (DatePicker) findViewById(R.id.dateslider_date);
		timePicker = (TimePicker) findViewById(R.id.dateslider_time);
		// Set before the listener is attached, so these first values do not reach timeChanged.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mTime.get(Calendar.MINUTE));
		datePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
				mTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						if (!showingTime) {
							// This three-field set keeps the hour and minute already in mTime.
							mTime.set(year, monthOfYear, dayOfMonth);
							timeChanged();
						}
					}
				});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (!showingTime) {
					mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					mTime.set(Calendar.MINUTE, minute);
					timeChanged();
				}
			}
		});

		Button okButton = (Button) findViewById(R.id.btn_dateslider_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.btn_dateslider_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setTitle();
	}

	/**
	 * Keeps a picked time within the bounds, moving the pickers back to the bound it passed.
	 */
	private void timeChanged() {
		// Example: min 10:00, the user turns the hour to 9 at 09:30; mTime becomes 10:00 and both
		// pickers are moved back to it.
		if (clamp()) {
			showTime();
		}
		setTitle();
	}

	/**
	 * Returns true when mTime was moved to a bound; min is checked first, so if min is after max,
	 * min wins.
	 */
	private boolean clamp() {
		if (minTime != null && mTime.before(minTime)) {
			mTime.setTimeInMillis(minTime.getTimeInMillis());
			return true;
		}
		if (maxTime != null && mTime.after(maxTime)) {
			mTime.setTimeInMillis(maxTime.getTimeInMillis());
			return true;
		}
		return false;
	}

	private void showTime() {
		// The flag keeps the listeners these updates fire from writing back into mTime and
		// re-entering timeChanged.
		showingTime = true;
		datePicker.updateDate(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
				mTime.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mTime.get(Calendar.MINUTE));
		showingTime = false;
	}

	/**
	 * The time picked so far (a copy).
	 */
	public Calendar getTime() {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(mTime.getTimeInMillis());
		return time;
	}

	/**
	 * Shows the picked time in mTitleText.
	 */
	protected abstract void setTitle();

}
