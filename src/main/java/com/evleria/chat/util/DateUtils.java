package com.evleria.chat.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/** The time the text gives in the pattern, or null when it doesn't parse. */
	public static Calendar parseCalendarWithPattern(String text, String pattern) {
		Date date = new SimpleDateFormat(pattern).parse(text, new ParsePosition(0));
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
