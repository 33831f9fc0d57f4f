package com.prilavia.date.been.common;

/**
 * One dictionary value: its int code and the text shown for it (education, income, city, ...).
 */
public class BaseEntity {
	private int code;
	private String details;

	public BaseEntity() {
	}

	public BaseEntity(int code, String details) {
		this.code = code;
		this.details = details;
	}

	public int getCode() {
		return code;
	}

	public String getDetails() {
		return details;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
