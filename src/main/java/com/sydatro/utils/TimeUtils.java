/*
 * Formats a delivery time window by trimming each timestamp to month, day, hour and minute, and
 * drops the repeated date from the end when both fall on the same day.
 */
package com.sydatro.utils;

public class TimeUtils {

	/**
	 * 收货时间段，时间为 "yyyy-MM-dd HH:mm:ss"：同一天为 "12-01 08:00-18:00"，跨天为 "12-01 08:00-12-02 18:00"
	 */
	public static String getOrderTimeFormatting(String start, String end) {
		String from = toMinute(start);
		String to = toMinute(end);
		// The shortening needs both parts at 11 characters and a shared "MM-dd " prefix; "12-01
		// 18:00" becomes "18:00".
		if (from.length() == 11 && to.length() == 11 && to.startsWith(from.substring(0, 6))) {
			to = to.substring(6);
		}
		return from + "-" + to;
	}

	private static String toMinute(String time) {
		// Strings shorter than 16 characters pass through unchanged.
		return time.length() >= 16 ? time.substring(5, 16) : time;
	}
}
