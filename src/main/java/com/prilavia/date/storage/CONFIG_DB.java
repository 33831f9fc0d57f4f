/*
 * Row object for the option dictionary table. Every field is boxed, so each can hold null and maps
 * to a nullable column. CONFIG_DBDao sets the package-private fields directly when it refills a
 * row.
 */
package com.prilavia.date.storage;

/**
 * 属性字典表的一行：category 0 为取值范围（objname 为 birthday/height，存 min、max），
 * 1 为某个选项列表（objname 为列表名）中的一项（code、name）
 */
public class CONFIG_DB {
	Long id;
	Integer category;
	String objname;
	String min;
	String max;
	Integer code;
	String name;

	public CONFIG_DB(Long id, Integer category, String objname, String min, String max, Integer code, String name) {
		this.id = id;
		this.category = category;
		this.objname = objname;
		this.min = min;
		this.max = max;
		this.code = code;
		this.name = name;
	}

	public Integer getCategory() {
		return category;
	}

	public String getObjname() {
		return objname;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public Integer getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
