/*
 * Holds a smaller set of user fields than UserProfile2: a coverPhoto and photoCount instead of a
 * photo list, plus age and cityZh as strings.
 */
package com.prilavia.date.been;

public class UserSummary {
	/**
	 * age is a String, not an int, so it is stored exactly as given.
	 */
	private String age;
	private String cityZh;
	private String coverPhoto;
	private int enjoyStatus;
	/**
	 * index and enjoyStatus are ints that read as 0 until set.
	 */
	private int index;
	private String nickName;
	private int photoCount;
	private String queCount;
	/**
	 * userId is an int here, narrower than the long used by UserProfile2.
	 */
	private int userId;

	public String getAge() {
		return this.age;
	}

	public String getCityZh() {
		return this.cityZh;
	}

	public String getCoverPhoto() {
		return this.coverPhoto;
	}

	public int getEnjoyStatus() {
		return this.enjoyStatus;
	}

	public int getIndex() {
		return this.index;
	}

	public String getNickName() {
		return this.nickName;
	}

	public int getPhotoCount() {
		return this.photoCount;
	}

	public String getQueCount() {
		return this.queCount;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setCityZh(String cityZh) {
		this.cityZh = cityZh;
	}

	public void setCoverPhoto(String coverPhoto) {
		this.coverPhoto = coverPhoto;
	}

	public void setEnjoyStatus(int enjoyStatus) {
		this.enjoyStatus = enjoyStatus;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setQueCount(String queCount) {
		this.queCount = queCount;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
