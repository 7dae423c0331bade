package com.fennonor.app.datetimedialog;

/**
 * Minute steps of the time slider: a picked minute counts as the start of its step.
 */
public class TimeLabeler {

	/** minutes per step; a picked time is floored to a multiple of it */
	public static int MINUTEINTERVAL = 15;

}
