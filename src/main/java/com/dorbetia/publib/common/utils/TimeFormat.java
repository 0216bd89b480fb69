/*
 * Converts seconds to text, either as a formatted date or as minutes and seconds.
 */
package com.dorbetia.publib.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormat {
	/**
	 * Epoch seconds become milliseconds and are formatted in the default time zone and locale.
	 */
	private String secondToDate(long seconds, String format){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		Date date = calendar.getTime();
		return new SimpleDateFormat(format).format(date);
	}

	public static String formatTime(long time){
		// No zero padding: 65 gives "1:5", not "01:05".
		return time / 60 + ":" + time % 60;
	}
}
