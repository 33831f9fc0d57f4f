/*
 * Reads integer height bounds from the string map's "max" and "min" entries with Integer.decode,
 * so "120" and "0x78" both give 120; an empty map yields 0.
 */
package com.prilavia.date.been.user;

import java.util.LinkedHashMap;

public class User_Height {
	public LinkedHashMap<String, String> res_map = new LinkedHashMap<String, String>();

	private int get(String key)
	{
		return res_map.size() > 0 ? Integer.decode(res_map.get(key)) : 0;
	}
	public int getMax()
	{
		return get("max");
	}
	public int getMin()
	{
		return get("min");
	}
	public LinkedHashMap<String, String> getRes_map() {
		return res_map;
	}

	public void setRes_map(LinkedHashMap<String, String> res_map) {
		this.res_map = res_map;
	}

}
