package com.prilavia.date.been.common;

/**
 * A min/max pair picked on a two-wheel dialog (age or height range).
 */
public class DoubleNumberEntity {
	private int min;
	private int max;

	public DoubleNumberEntity(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}
}
