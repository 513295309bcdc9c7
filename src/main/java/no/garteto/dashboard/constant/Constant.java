/*
 * Shared values: application and device identifiers, date patterns, the empty GUID that the
 * timesheet adapter checks project ids against, hour defaults, limits and step, and page sizes.
 */
package no.garteto.dashboard.constant;

public class Constant {

	
	/** Dashboard configuration */
	public static String APPLICATION_ID = "no.garteto.dashboard";
	public static String DEVICE_TYPE = "Android";
	
	/** API Date time format*/
	public static String API_DATE_FORMAT = "yyyy-MM-dd";
	public static String API_LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * hh with aa gives a 12-hour clock and AM/PM marker, so 14:30 prints as 02:30 PM, while HH
	 * above prints 14:30.
	 */
	public static String API_LONG_DATE_FORMAT2 = "yyyy-MM-dd hh:mm aa";
	public static String DATE_FORMAT_WITH_WEEKDAY = "EEEE dd. MMMM";
	
	/** General configuration */
	public static String GUID_EMPTY = "00000000-0000-0000-0000-000000000000";
	public static double DEFAULT_REGISTER_HOUR = 7.5;
	public static double DEFAULT_BILLABLE_HOUR = 7.5;
	public static double MAX_REGISTERABLE_HOUR = 24;
	public static double MAX_REGISTERABLE_ABSENCE_HOUR = 8;
	public static double HOUR_STEP = 0.5;
	public static int ITEM_PER_PAGE = 20;
	public static int CLIENT_ITEM_PER_PAGE = 10;
	public static int HANDBOOK_ITEM_PER_PAGE = 10;
}
