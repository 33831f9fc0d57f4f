package com.prilavia.date.been.guide;

/**
 * A row of the white-list guide: the security app's name and the row's index.
 */
public class GuideItem {
	private String name;
	private int index;

	public GuideItem(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}
}
