package com.prilavia.date.been.common;

/**
 * A request parameter: its name and value.
 */
public class ParamsEntity {
	private String name;
	private String value;

	public ParamsEntity(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
