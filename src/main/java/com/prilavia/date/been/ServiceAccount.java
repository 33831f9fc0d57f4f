/*
 * Serializable account record combining scalar fields, such as code, accountType and
 * userServiceTotal, with a list of ServiceItem entries held in mXQServicePreiceBeans.
 */
package com.prilavia.date.been;

import java.io.Serializable;
import java.util.List;

public final class ServiceAccount implements Serializable {
	/**
	 * code and the other int fields read as 0 until set.
	 */
	private int code;
	private String accountName;
	private int accountType;
	private String ext;
	/**
	 * serviceEndTime is kept as an unparsed string.
	 */
	private String serviceEndTime;
	private int userServiceTotal;
	/**
	 * mXQServicePreiceBeans is stored and returned by reference, so edits made through the
	 * returned list change this object's contents, and setmXQServicePreiceBeans swaps in the
	 * caller's list without copying.
	 */
	private List<ServiceItem> mXQServicePreiceBeans;

	public final int getCode() {
		return this.code;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final String getAccountName() {
		return this.accountName;
	}

	public final int getAccountType() {
		return this.accountType;
	}

	public final String getExt() {
		return this.ext;
	}

	public final String getServiceEndTime() {
		return this.serviceEndTime;
	}

	public final int getUserServiceTotal() {
		return this.userServiceTotal;
	}

	public final List<ServiceItem> getmXQServicePreiceBeans() {
		return this.mXQServicePreiceBeans;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public final void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public final void setExt(String ext) {
		this.ext = ext;
	}

	public final void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}

	public final void setUserServiceTotal(int userServiceTotal) {
		this.userServiceTotal = userServiceTotal;
	}

	public final void setmXQServicePreiceBeans(List<ServiceItem> servicePriceBeans) {
		this.mXQServicePreiceBeans = servicePriceBeans;
	}
}
