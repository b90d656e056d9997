package com.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversions for the server's date strings ("yyyy-MM-dd HH:mm:ss", with ".SSS" where milliseconds are sent).
 */
public class datetime {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** .NET ticks (100 ns since 0001-01-01) at the Unix epoch. */
	private static final long TICKS_AT_EPOCH = 621355968000000000L;

	/** Parses a server date; null when the text is no date. */
	public static Date turnStringToDate(String s) {
		return parse(s, FORMAT);
	}

	public static Date turnStringToDateMilli(String s) {
		return parse(s, FORMAT + ".SSS");
	}

	private static Date parse(String s, String format) {
		if (s == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDateTimeStringYMD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getDateTimeString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static Calendar turnDateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/** The time from now until later as days, hours and minutes, e.g. "2天3时15分". */
	public static String getDateDiffent(Date later, Date now) {
		long minutes = (later.getTime() - now.getTime()) / 60000;
		return (minutes / (24 * 60)) + "天" + (minutes / 60 % 24) + "时" + (minutes % 60) + "分";
	}

	/** The date as .NET ticks in local time, as the payment page's order key uses them. */
	public static long GetTicks(Date date) {
		long localMillis = date.getTime() + Calendar.getInstance().getTimeZone().getOffset(date.getTime());
		return localMillis * 10000 + TICKS_AT_EPOCH;
	}
}
