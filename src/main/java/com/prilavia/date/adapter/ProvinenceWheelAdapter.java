package com.prilavia.date.adapter;

import com.prilavia.date.been.city.Date_provience;

import java.util.List;

/**
 * Wheel adapter that shows province names.
 */
public class ProvinenceWheelAdapter implements WheelAdapter {

	/** The default length */
	public static final int DEFAULT_LENGTH = -1;

	// items
	private List<Date_provience> items;
	// length
	private int length;

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 */
	public ProvinenceWheelAdapter(List<Date_provience> items) {
		// With no length given, -1 is stored and only handed back by getMaximumLength.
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
	public ProvinenceWheelAdapter(List<Date_provience> items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// Any index outside the list, negative or too large, returns null instead of throwing.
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
