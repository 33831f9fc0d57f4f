/*
 * A province with its cities. cities starts as an empty list, and getCities returns that same
 * list, so adding to it changes the province.
 */
package com.prilavia.date.been.city;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市字典中的一个省份：编码、名称和下属城市
 */
public class Date_provience {
	public int cityCode;
	public String name;
	public List<Date_City> cities = new ArrayList<Date_City>();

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

	public List<Date_City> getCities() {
		return cities;
	}
}
