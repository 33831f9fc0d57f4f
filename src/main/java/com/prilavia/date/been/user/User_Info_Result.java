/*
 * Holds the status fields code, ret, message and apver alongside one User_Register_Result and a
 * list of OtherEntity items. The result and the list both start as new objects, so they are
 * non-null unless setResult is given null.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.common.OtherEntity;

import java.util.LinkedList;

public class User_Info_Result {
	public int code;
	public String message;
	public int ret;
	public String apver;
	public User_Register_Result result = new User_Register_Result();
	public LinkedList<OtherEntity> list = new LinkedList<OtherEntity>();

	public String getApver() {
		return apver;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the list field under the name getOther; there is no setter for it, so it changes
	 * only through this reference or the public field.
	 */
	public LinkedList<OtherEntity> getOther() {
		return list;
	}

	public User_Register_Result getResult() {
		return result;
	}

	public int getRet() {
		return ret;
	}

	public void setApver(String apver) {
		this.apver = apver;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(User_Register_Result result) {
		this.result = result;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}
