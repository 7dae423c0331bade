/*
 * Converts between the server's second-based timestamps, Date objects and formatted text. Each
 * call builds its own SimpleDateFormat, which uses the device's default time zone.
 */
package com.fennonor.app.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's times are Unix seconds sent as text ("php" times). Every long here is in seconds.
 */
public class DateUtils {

	public static final String DATE_FORMAT_DAY = "yyyy-MM-dd";
	public static final String DATE_FORMAT_DB = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";
	// 年-月，列表的月份标题
	public static final String DATE_FORMAT_TEAR_MONTH = "yyyy-MM";
	public static final String DATE_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";

	/**
	 * Formats Unix seconds given as text. Null, blank or non-numeric text gives "".
	 */
	public static String phpToString(String seconds, String format) {
		if (seconds == null) {
			return "";
		}
		try {
			// Seconds become milliseconds for Date: "1400000000" gives 1400000000000. Trimming
			// lets " 1400000000 " parse as well.
			long time = Long.parseLong(seconds.trim()) * 1000;
			// A fresh formatter is made per call because SimpleDateFormat keeps mutable state and
			// must not be shared across threads.
			return new SimpleDateFormat(format).format(new Date(time));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Unix seconds as date and time to the minute.
	 */
	public static String phpToTimeString(String seconds) {
		return phpToString(seconds, DATE_FORMAT_MINUTE);
	}

	/**
	 * Unix seconds of a "yyyy-MM-dd HH:mm:ss" text; 0 if it does not parse.
	 */
	public static long getLongDateString(String date) {
		Date d = getDateString(date, null);
		// Parsing yields milliseconds, and dividing by 1000 returns to seconds: 1400000000000
		// becomes 1400000000.
		return d == null ? 0 : d.getTime() / 1000;
	}

	/**
	 * Now, in Unix seconds.
	 */
	public static long getCurrentDate() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Parses text in the given format, "yyyy-MM-dd HH:mm:ss" when format is null. Returns null if
	 * the text does not parse.
	 */
	public static Date getDateString(String date, String format) {
		if (date == null) {
			return null;
		}
		try {
			// Text that matches the pattern only at its start still parses, since parse(String)
			// may ignore trailing characters.
			return new SimpleDateFormat(format == null ? DATE_FORMAT_TIME : format).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringDate(Date date, String format) {
		// Unlike phpToString, this needs a non-null date and a valid, non-null pattern.
		return new SimpleDateFormat(format).format(date);
	}
}
