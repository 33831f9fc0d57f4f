/*
 * Serializable profile record combining scalar fields such as userId, nickName, accountType,
 * similarity and saturation with two lists: photoList of strings and basicGroup of PairGroup
 * entries, each of which holds NameValuePair2 pairs. Setters store lists by reference and getters
 * return them as stored.
 */
package com.prilavia.date.been;

import java.io.Serializable;
import java.util.List;

public class UserProfile2 implements Serializable {
	private int accountType;
	private List<PairGroup> basicGroup;
	private int enjoyStatus;
	private int index;
	private String mainPhoto;
	private String nickName;
	private List<String> photoList;
	/**
	 * queCount is a String while the other counts here are ints, so it needs parsing before any
	 * arithmetic.
	 */
	private String queCount;
	private int saturation;
	private int similarity;
	/**
	 * userId is a long, whereas UserSummary stores userId as an int, so copying an id there needs
	 * an explicit cast that keeps only the low 32 bits.
	 */
	private long userId;

	public int getAccountType() {
		return this.accountType;
	}

	public List<PairGroup> getBasicGroup() {
		return this.basicGroup;
	}

	public int getEnjoyStatus() {
		return this.enjoyStatus;
	}

	public int getIndex() {
		return this.index;
	}

	public String getMainPhoto() {
		return this.mainPhoto;
	}

	public String getNickName() {
		return this.nickName;
	}

	public List<String> getPhotoList() {
		return this.photoList;
	}

	public String getQueCount() {
		return this.queCount;
	}

	public int getSaturation() {
		return this.saturation;
	}

	public int getSimilarity() {
		return this.similarity;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setBasicGroup(List<PairGroup> basicGroup) {
		this.basicGroup = basicGroup;
	}

	public void setEnjoyStatus(int enjoyStatus) {
		this.enjoyStatus = enjoyStatus;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public void setQueCount(String queCount) {
		this.queCount = queCount;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public void setSimilarity(int similarity) {
		this.similarity = similarity;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
