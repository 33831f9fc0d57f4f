/*
 * Carries eight string fields for one record, including id, userId, oppId, age, dtime and status,
 * all kept as text with no parsing or checks.
 */
package com.prilavia.date.been;

public class DateMatch {
	/**
	 * age is held as a String, not a number, so any numeric comparison needs the caller to parse
	 * it first.
	 */
	private String age;
	private String dtime;
	private String id;
	private String mainPhoto;
	private String nickName;
	private String oppId;
	/**
	 * status is stored as given; no set of allowed values is enforced here.
	 */
	private String status;
	private String userId;

	public String getAge() {
		return this.age;
	}

	public String getDtime() {
		return this.dtime;
	}

	public String getId() {
		return this.id;
	}

	public String getMainPhoto() {
		return this.mainPhoto;
	}

	public String getNickName() {
		return this.nickName;
	}

	public String getOppId() {
		return this.oppId;
	}

	public String getStatus() {
		return this.status;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOppId(String oppId) {
		this.oppId = oppId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
