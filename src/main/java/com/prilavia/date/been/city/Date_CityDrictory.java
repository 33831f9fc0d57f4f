/*
 * Holds a parsed city dictionary: status fields, the version in other and the provinces in result.
 * Both start as an empty VersionEntity and an empty list, so a fresh instance reads version 0 and
 * no provinces instead of null.
 */
package com.prilavia.date.been.city;

import com.prilavia.date.been.common.VersionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市字典（raw/city 或服务器返回的json）：返回信息、字典版本和省份列表
 */
public class Date_CityDrictory {
	public int code;
	public String message;
	public int ret;
	public String apver;
	public VersionEntity other = new VersionEntity();
	public List<Date_provience> result = new ArrayList<Date_provience>();

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setApver(String apver) {
		this.apver = apver;
	}

	public VersionEntity getOther() {
		return other;
	}

	public List<Date_provience> getResult() {
		return result;
	}
}
