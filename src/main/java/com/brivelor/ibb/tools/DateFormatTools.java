/*
 * Formats server times, given in seconds, with the China locale, and turns a time gap into a
 * relative-time label.
 */
package com.brivelor.ibb.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具，服务器时间为秒
 */
public class DateFormatTools {

	private static String format(String pattern, long seconds) {
		// Multiplies by 1000 because Date takes milliseconds. A new formatter is made on each
		// call, so calls from different threads do not share one.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** 年-月-日 时:分 */
	public static String toDateString(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	public static String toDateString(String seconds) {
		// Throws NumberFormatException if the text is not a whole number.
		return toDateString(Long.parseLong(seconds));
	}

	/** 月-日 时:分 */
	public static String toDateStr(long seconds) {
		return format("MM-dd HH:mm", seconds);
	}

	/** 年-月，如 2015-03（CallDetailAdapter 按 "-" 拆成年、月） */
	public static String toDateYearMonth(long seconds) {
		return format("yyyy-MM", seconds);
	}

	/** 日 */
	public static String toDateDDStr(long seconds) {
		return format("dd", seconds);
	}

	/** 月 */
	public static String toDateMMStr(long seconds) {
		return format("MM", seconds);
	}

	/** 时:分 */
	public static String toDateHHMMStr(long seconds) {
		return format("HH:mm", seconds);
	}

	/** 两个时间(毫秒)之差，如 "5分钟前" */
	public static String dateDiff(long startTime, long endTime) {
		long diff = (endTime - startTime) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 30L * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(startTime));
	}
}
