/*
 * Has the same layout as the city dictionary: status fields, the version in other and the options
 * in result. Both start as fresh empty objects, so a new instance reads version 0 rather than
 * null.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.common.VersionEntity;

/**
 * 用户属性字典（raw/config 或服务器返回的json）：返回信息、字典版本和各选项列表
 */
public class User_ConfigDirctory {
	public int code;
	public String message;
	public int ret;
	public String apver;
	public VersionEntity other = new VersionEntity();
	public User_ConfigResult result = new User_ConfigResult();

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

	public User_ConfigResult getResult() {
		return result;
	}
}
