/*
 * Plain row object for the city table. CITY_DBDao reads and writes its package-private fields
 * directly, so only getters are public.
 */
package com.prilavia.date.storage;

/**
 * 城市字典表的一行：category 0 为省份，1 为城市（紧跟在所属省份之后保存）
 */
public class CITY_DB {
	Long id;
	int category;
	int code;
	String name;

	public CITY_DB(Long id, int category, int code, String name) {
		this.id = id;
		this.category = category;
		this.code = code;
		this.name = name;
	}

	public int getCategory() {
		return category;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
