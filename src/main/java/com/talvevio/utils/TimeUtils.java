/*
 * Trims the seconds from a time text ending in h:mm:ss; any other text comes back unchanged.
 */
package com.talvevio.utils;

public class TimeUtils {

	/** "2014-05-06 12:30:45" gives "2014-05-06 12:30": the time without its seconds. */
	public static String getTimeButSecond(String time) {
		if (time != null && time.matches(".*\\d{1,2}:\\d{2}:\\d{2}$")) {
			return time.substring(0, time.lastIndexOf(':'));
		}
		return time;
	}
}
