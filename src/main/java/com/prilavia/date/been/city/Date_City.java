/*
 * A plain holder with public fields and matching accessors; each Date_provience keeps these in its
 * cities list.
 */
package com.prilavia.date.been.city;

/**
 * 城市字典中的一个城市（地级）：编码和名称
 */
public class Date_City {
	public int cityCode;
	public String name;

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
