package com.prilavia.date.been.user;

/**
 * A row of the profile confirmation lists: the question, the current answer and the activity
 * that edits it (null when the row has no editor).
 */
public class UserEntity {
	private String key;
	private String value;
	private Class<?> clazz;

	public UserEntity(String key, String value, Class<?> clazz) {
		this.key = key;
		this.value = value;
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
