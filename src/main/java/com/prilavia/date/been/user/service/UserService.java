/*
 * Holds display state for two user services as flags, counts and a label, with defaults set at
 * construction: statuses and count 0, both flags false, response code 1, and the end-time field a
 * fixed default label.
 */
package com.prilavia.date.been.user.service;

public class UserService {
	
	private int lovepullstatus = 0;
	
	private int lovepullcount = 0;
	
	private int recommendstatus = 0;
	
	private String recommenEndTime = "长期";
	
    private boolean XQLovePull = false;
	
	private boolean XQRecommendation = false;
	
	private int responsecode = 1;
	
	/**
	 * Returns the count as text with a unit suffix appended, e.g. a count of 3 gives "3次"; use
	 * getlovepulltotal for the raw number.
	 */
	public String getLovepullcount() {
		return lovepullcount+"次";
	}
	public int getLovepullstatus() {
		return lovepullstatus;
	}
	public String getRecommenEndTime() {
		return recommenEndTime;
	}
	public int getRecommendstatus() {
		return recommendstatus;
	}
	public int getResponsecode() {
		return responsecode;
	}
	/**
	 * Reads the same field as getLovepullcount, returned as an int without the suffix.
	 */
	public int getlovepulltotal(){
		return this.lovepullcount;
	}
	
	public boolean isXQLovePull() {
		return XQLovePull;
	}
	public boolean isXQRecommendation() {
		return XQRecommendation;
	}
	public void setLovepullcount(int lovepullcount) {
		this.lovepullcount = lovepullcount;
	}
	public void setLovepullstatus(int lovepullstatus) {
		this.lovepullstatus = lovepullstatus;
	}
	public void setRecommenEndTime(String recommenEndTime) {
		this.recommenEndTime = recommenEndTime;
	}
	public void setRecommendstatus(int recommendstatus) {
		this.recommendstatus = recommendstatus;
	}
	public void setResponsecode(int responsecode) {
		this.responsecode = responsecode;
	}
	public void setXQLovePull(boolean xQLovePull) {
		XQLovePull = xQLovePull;
	}
	public void setXQRecommendation(boolean xQRecommendation) {
		XQRecommendation = xQRecommendation;
	}

	
}
