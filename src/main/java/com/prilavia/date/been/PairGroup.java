/*
 * Serializable group that pairs a name with a list of NameValuePair2 entries; setValue keeps the
 * caller's list by reference rather than copying it.
 */
package com.prilavia.date.been;

import java.io.Serializable;
import java.util.List;

public final class PairGroup implements Serializable {
	private String name;
	private List<NameValuePair2> value;

	public final String getName() {
		return this.name;
	}

	public final List<NameValuePair2> getValue() {
		return this.value;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setValue(List<NameValuePair2> value) {
		this.value = value;
	}
}
