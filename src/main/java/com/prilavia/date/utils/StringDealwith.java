package com.prilavia.date.utils;

/**
 * Small string checks and conversions.
 */
public class StringDealwith {

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Parses a decimal integer, for example " 12 " gives 12; null or anything unparsable gives
	 * defaultValue.
	 */
	public static int StringToInteger(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
