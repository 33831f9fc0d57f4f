package com.prilavia.date.adapter;

/**
 * Wheel adapter over the whole numbers minValue..maxValue: index i shows minValue + i, through
 * the format when one is given ("%02d" shows 7 as "07"). Unlike NumericPlusWheelAdapter, index 0
 * shows minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		return minValue < 0 ? length + 1 : length;
	}
}
