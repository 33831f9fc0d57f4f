/*
 * Serializable entry with name, desc, type, an int price and an int serviceSign; ServiceAccount
 * keeps a list of these.
 */
package com.prilavia.date.been;

import java.io.Serializable;

public class ServiceItem implements Serializable {
	private String desc;
	private String name;
	/**
	 * price is an int with no unit stated here; it reads 0 until set.
	 */
	private int price;
	private int serviceSign;
	private String type;

	public String getDesc() {
		return this.desc;
	}

	public String getName() {
		return this.name;
	}

	public int getPrice() {
		return this.price;
	}

	public int getServiceSign() {
		return this.serviceSign;
	}

	public String getType() {
		return this.type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setServiceSign(int serviceSign) {
		this.serviceSign = serviceSign;
	}

	public void setType(String type) {
		this.type = type;
	}
}
