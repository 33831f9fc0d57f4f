package com.prilavia.date.been.common;

/**
 * One {name, code} entry of the "other" array of the login response.
 */
public class OtherEntity {
	private String name;
	private String code;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
