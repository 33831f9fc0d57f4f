/*
 * Plain data holder for one service record plus paging values, filled and read only through its
 * setters and getters; it has no logic, so every int field reads 0 and every String field reads
 * null until set.
 */
package com.prilavia.date.been.user.service;

public class ServiceExtendInfo {
	/**
	 * Timestamps here and in the other time fields are kept as strings, so this class does no
	 * parsing or format checking; the format is whatever the caller sets.
	 */
	private String createTime;

	/**
	 * pageSize and startRow are stored like the record fields; nothing here relates them to each
	 * other or checks that they are positive.
	 */
	private int pageSize;

	private String serviceName;

	private String serviceSign;

	private int serviceType;

	private int startRow;

	private String updateTime;

	private int userID;

	private String userServiceBeginDateTime;

	private String userServiceEndDateTime;

	private int userServiceID;

	private int userServiceStatus;

	private int userServiceTotal;

	public String getCreateTime() {	
		return createTime;
	}

	public int getPageSize() {
		
		return pageSize;
	}

	public String getServiceName() {		
		return serviceName;
	}

	public String getServiceSign() {	
		return serviceSign;
	}

	public int getServiceType() {

		return serviceType;
	}

	public int getStartRow() {
	
		return startRow;
	}

	public String getUpdateTime() {
	
		return updateTime;
	}

	public int getUserID() {

		return userID;
	}

	public String getUserServiceBeginDateTime() {
	
		return userServiceBeginDateTime;
	}

	public String getUserServiceEndDateTime() {
		
		return userServiceEndDateTime;
	}

	public int getUserServiceID() {
	
		return userServiceID;
	}

	public int getUserServiceStatus() {
	
		return userServiceStatus;
	}

	public int getUserServiceTotal() {
	
		return userServiceTotal;
	}

	public void setCreateTime(String createTime) {
	
		this.createTime = createTime;
	}

	public void setPageSize(int pageSize) {
	
		this.pageSize = pageSize;
	}

	public void setServiceName(String serviceName) {
	
		this.serviceName = serviceName;
	}

	public void setServiceSign(String serviceSign) {
	
		this.serviceSign = serviceSign;
	}

	public void setServiceType(int serviceType) {
	
		this.serviceType = serviceType;
	}

	public void setStartRow(int startRow) {
	
		this.startRow = startRow;
	}

	public void setUpdateTime(String updateTime) {
	
		this.updateTime = updateTime;
	}

	public void setUserID(int userID) {
	
		this.userID = userID;
	}

	/**
	 * The begin and end times are independent strings; nothing here checks that the end follows
	 * the begin.
	 */
	public void setUserServiceBeginDateTime(
			String userServiceBeginDateTime) {
		
		this.userServiceBeginDateTime = userServiceBeginDateTime;
	}

	public void setUserServiceEndDateTime(String userServiceEndDateTime) {
	
		this.userServiceEndDateTime = userServiceEndDateTime;
	}

	public void setUserServiceID(int userServiceID) {
		
		this.userServiceID = userServiceID;
	}

	public void setUserServiceStatus(int userServiceStatus) {
		
		this.userServiceStatus = userServiceStatus;
	}

	public void setUserServiceTotal(int userServiceTotal) {
		this.userServiceTotal = userServiceTotal;
		
	}

}
