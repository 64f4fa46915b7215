/*
 * Formats and parses times with java.text, using a new SimpleDateFormat on each call. The
 * one-argument getTimeMill parses the same pattern that getCurrentTime writes, in the default time
 * zone.
 */
package com.zalmetor.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.S";

	/** 当前时间, 如 2016-05-01 12:30:45.123 */
	public static String getCurrentTime() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	public static long getTimeMill(String time) throws ParseException {
		return getTimeMill(time, PATTERN);
	}

	public static long getTimeMill(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(time).getTime();
	}

	/** 毫秒转为 X天X时X分X秒, 不足一天不显示天 */
	public static String formatTime(long time) {
		long s = time / 1000;
		long day = s / 86400;
		// Example: 90061000 ms gives s 90061 and day 1, leaving 3661 s, so the result is 1天1时1分1秒.
		return (day > 0 ? day + "天" : "") + s % 86400 / 3600 + "时" + s % 3600 / 60 + "分" + s % 60 + "秒";
	}
}
