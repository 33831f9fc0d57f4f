/*
 * Holds a service count, 0 by default, and an end-time label that stays at its fixed default text
 * until setServiceEndTime replaces it.
 */
package com.prilavia.date.been.user.service;

public class UserServiceDetail {
	private int servicecount = 0;
	private  String serviceEndTime="不限";
	public String getServiceEndTime() {
		return serviceEndTime;
	}
	public int getServicecount() {
		return servicecount;
	}
	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}
	public void setServicecount(int servicecount) {
		this.servicecount = servicecount;
	}
	
	
}
