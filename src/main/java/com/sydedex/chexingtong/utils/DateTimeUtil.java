package com.sydedex.chexingtong.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats epoch milliseconds in the default time zone, using a fresh formatter per call so that
 * threads share no state.
 */
public class DateTimeUtil {

	/**
	 * 毫秒时间转为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String dateTimeToStr(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}
}
