package com.prilavia.date.adapter;

import com.prilavia.date.been.city.Date_City;

import java.util.List;

/**
 * Wheel adapter that shows city names.
 */
public class CityWheelAdapter implements WheelAdapter {

	/** The default length */
	public static final int DEFAULT_LENGTH = -1;

	// items
	private List<Date_City> items;
	// length
	private int length;

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 */
	public CityWheelAdapter(List<Date_City> items) {
		// DEFAULT_LENGTH is -1. It is stored unchanged and returned by getMaximumLength.
		this(items, DEFAULT_LENGTH);
	}

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 * @param length
	 *            the max items length
	 */
	public CityWheelAdapter(List<Date_City> items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes, negative ones included, return null instead of throwing.
		if (index >= 0 && index < items.size()) {

			return items.get(index).getName();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return length;
	}

}
