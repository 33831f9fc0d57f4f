/*
 * Holds six reply fields with plain getters and setters; none has an initializer, so message and
 * apver read null and the four ints read 0 until set.
 */
package com.prilavia.date.been.response;

/**
 * 获取短信验证码 返回的实体类
 */
public class getProvingNumResponse {
	
	private String message;

	private int result; 

	private int other;

	private String apver;
	
	/**
	 * code, result and ret are three separate ints; nothing here derives one from another.
	 */
	private int code;

	private int ret;

	public String getApver() {
		return apver;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getOther() {
		return other;
	}
	
	public int getResult() {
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

	public void setOther(int other) {
		this.other = other;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

}
