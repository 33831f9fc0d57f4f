package com.prilavia.date.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * fastjson shortcuts that turn JSON text or an already parsed array into beans.
 */
public class JsonUtils {

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> jsonToListObject(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	public static <T> List<T> jsonToListObject(JSONArray array, Class<T> clazz) {
		return array.toJavaList(clazz);
	}
}
