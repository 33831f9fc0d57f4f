package com.prilavia.date.adapter;

/**
 * Numeric based Wheel adapter.
 */

public class NumericPlusWheelAdapter implements WheelAdapter {

	/** The default min value */

	private static final int DEFAULT_MIN_VALUE = 0;

	/** The default max value */

	public static final int DEFAULT_MAX_VALUE = 9;

	// Values

	private int minValue;

	private int maxValue;

	// format

	private String format;

	public NumericPlusWheelAdapter() {

		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);

	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */

	public NumericPlusWheelAdapter(int minValue, int maxValue) {

		this(minValue, maxValue, null);

	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */

	public NumericPlusWheelAdapter(int minValue, int maxValue, String format) {

		this.minValue = minValue;

		this.maxValue = maxValue;

		this.format = format;

	}
	
	/**
	 * Index 0 always gives zero, as "00" with a format or "0" without, whatever minValue is. Other
	 * valid indexes give minValue + index.
	 */
	public String getItem(int index) {
		String label = null;
		if (index == 0 ) {
			
			
			if(format != null) {

				label = "00";

			} else {

				label = Integer.toString(0);

			}
			return label;
		}

		else if (index > 0 && index < getItemsCount()) {

			// With minValue 0 and format "%02d", index 7 gives "07". An index outside the range
			// returns null.
			int value = minValue + index;

			if (format != null) {

				label = String.format(format, value);

			} else {

				label = Integer.toString(value);

			}

			return label;

		}

		return null;

	}

	public int getItemsCount() {

		// Inclusive range: the defaults 0..9 give 10 items.
		return maxValue - minValue + 1;

	}

	@Override

	public int getMaximumLength() {

		// Longest label width: min -5 and max 12 give "12", length 2, plus 1 for the minus sign =
		// 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));

		int maxLen = Integer.toString(max).length();

		if (minValue < 0) {

			maxLen++;

		}

		return maxLen;

	}

}
