/*
 * Groups a name, an int type and two string lists, me and other, all set and read as given; the
 * lists are stored by reference, so callers share them.
 */
package com.prilavia.date.been;

import java.util.List;

public class ComparisonItem {
	private List<String> me;
	private String name;
	private List<String> other;
	private int type;

	public List<String> getMe() {
		return this.me;
	}

	public String getName() {
		return this.name;
	}

	public List<String> getOther() {
		return this.other;
	}

	public int getType() {
		return this.type;
	}

	public void setMe(List<String> me) {
		this.me = me;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOther(List<String> other) {
		this.other = other;
	}

	public void setType(int type) {
		this.type = type;
	}
}
