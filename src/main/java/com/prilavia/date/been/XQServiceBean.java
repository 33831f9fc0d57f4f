/*
 * Serializable holder of three ints, code, accountType and userServiceTotal, read and written
 * through getters and setters.
 */
package com.prilavia.date.been;

import java.io.Serializable;

public class XQServiceBean implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	private int accountType;
	private int userServiceTotal;

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getUserServiceTotal() {
		return userServiceTotal;
	}

	public void setUserServiceTotal(int userServiceTotal) {
		this.userServiceTotal = userServiceTotal;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
