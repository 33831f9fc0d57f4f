package com.prilavia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rewrites a date string from one pattern into another.
 */
public class DateFormatter {

	/**
	 * For example ("2015-03-01 10:20:30", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") gives "2015-03-01".
	 * Text that does not match fromPattern is returned unchanged.
	 */
	public static String format(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.CHINA)
					.format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
