/*
 * Serializable holder of one name string and one value string, used as the list element type in
 * PairGroup.
 */
package com.prilavia.date.been;

import java.io.Serializable;

public final class NameValuePair2 implements Serializable {
	private String name;
	private String value;

	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
