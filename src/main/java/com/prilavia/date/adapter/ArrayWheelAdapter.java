/*
 * Shows each array element's toString on a wheel; getItem returns null outside 0..length-1, and
 * getMaximumLength is the longest such string, or 0 for an empty array.
 */
package com.prilavia.date.adapter;

/**
 * Wheel adapter over an array, the array twin of ListWheelAdapter.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}

	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
