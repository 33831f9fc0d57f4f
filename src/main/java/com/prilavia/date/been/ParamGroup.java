/*
 * Pairs a name with a list of DateMatch records; unlike PairGroup it is not Serializable.
 */
package com.prilavia.date.been;

import java.util.List;

public class ParamGroup {
	private String name;
	private List<DateMatch> value;

	public String getName() {
		return this.name;
	}

	public List<DateMatch> getValue() {
		return this.value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(List<DateMatch> value) {
		this.value = value;
	}
}
