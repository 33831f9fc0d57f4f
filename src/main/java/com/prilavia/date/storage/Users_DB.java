/*
 * Row object for the users table: one cached profile JSON per userid. Users_DBDao fills its
 * package-private fields directly.
 */
package com.prilavia.date.storage;

/**
 * 用户表的一行：某个用户最近一次的资料json（每个 userid 一行）
 */
public class Users_DB {
	Long id;
	int category;
	int userid;
	String userJson;

	public Users_DB(Long id, int category, int userid, String userJson) {
		this.id = id;
		this.category = category;
		this.userid = userid;
		this.userJson = userJson;
	}

	public int getUserid() {
		return userid;
	}

	public String getUserJson() {
		return userJson;
	}
}
