package com.melsadex.join.homed.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: 服务器的时间都是 UTC 秒数, 按本地时区显示。
 */
public class TimeHelper {

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
	}

	/** 当前 UTC 秒数 */
	public static long getUTCtime() {
		return System.currentTimeMillis() / 1000L;
	}

	/** 今天加上 day 天的零点, UTC 秒数 */
	public static Long getUTCDayStart(int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTimeInMillis() / 1000L;
	}

	/** 时:分, 如 08:30 */
	public static String getTimeString_e(long seconds) {
		return format("HH:mm", seconds);
	}

	/** 时移地址用的时间, 如 20141203083000 */
	public static String getDateTime_d(long seconds) {
		return format("yyyyMMddHHmmss", seconds);
	}

	/** 时长写成 时:分:秒, 如 01:05:09 */
	public static String getHourFromSecond(long seconds) {
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** 时长写成 1小时5分钟 或 4分59秒 */
	public static String getTimeFromSecond(long seconds) {
		if (seconds >= 3600) {
			return seconds / 3600 + "小时" + seconds / 60 % 60 + "分钟";
		}
		return seconds / 60 + "分" + seconds % 60 + "秒";
	}

	/** 年-月-日 时:分 */
	public static String getDateTimeString_c(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/** 年-月-日, 如 2014-12-03 */
	public static String getDate_f(long seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/** 今天加上 day 天的日期, 如 12月03日 */
	public static String getDateWithoutYearString_f(int day) {
		return format("MM月dd日", getUTCDayStart(day));
	}

	/** 今天加上 day 天的日期, 如 12-03 */
	public static String getDateWithoutYearString_h(int day) {
		return format("MM-dd", getUTCDayStart(day));
	}

	/** 当前时间, 如 12-03 08:30 */
	public static String getCurrentTime_b() {
		return format("MM-dd HH:mm", getUTCtime());
	}
}
