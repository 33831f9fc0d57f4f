package com.prilavia.date.been.common;

/**
 * One chosen value of a match condition (see MatchInfo). name holds the int dictionary code and
 * code holds its display text.
 */
public class MatchEntity {
	private int name;
	private String code;

	public MatchEntity() {
	}

	public MatchEntity(int name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public int getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(int name) {
		this.name = name;
	}
}
