package com.mellerex.network.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of the statistics records, as text. */
public class DateUtils {
	private DateUtils() {
	}

	/** As "2013-05-07 08:30:00" (local time). */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
