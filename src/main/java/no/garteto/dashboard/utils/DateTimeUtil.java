package no.garteto.dashboard.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.garteto.dashboard.constant.Constant;

/**
 * Date formatting and parsing. Without a pattern, Constant.API_DATE_FORMAT is used both ways, so
 * text made by toString(Date) parses back with parseDate(String).
 */
public class DateTimeUtil {

	/**
	 * Returns "" for a null date.
	 */
	public static String toString(Date date) {
		return toString(date, Constant.API_DATE_FORMAT);
	}

	public static String toString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Returns null when the text does not parse. Text after the date, such as a time part, is
	 * ignored.
	 */
	public static Date parseDate(String text) {
		return parseDate(text, Constant.API_DATE_FORMAT);
	}

	/**
	 * Parsing is strict, so out-of-range fields such as "0000-00-00" give null instead of a
	 * rolled-over date.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The month is zero-based, as from a DatePicker. The time is midnight.
	 */
	public static Date parseDate(int year, int month, int day) {
		return parseDate(year, month, day, 0, 0, 0);
	}

	public static Date parseDate(int year, int month, int day, int hourOfDay, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, second);
		return calendar.getTime();
	}

	/**
	 * Returns the same day at 00:00:00.000, or null for null.
	 */
	public static Date getZeroTimeDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Whole days from one date to the other, negative when to is earlier. Rounded, so a daylight
	 * saving change does not lose a day.
	 */
	public static int daysBetweenDates(Date from, Date to) {
		return (int) Math.round((to.getTime() - from.getTime()) / (24 * 60 * 60 * 1000d));
	}
}
