/*
 * Carries the profile of one matched user as public fields that callers may read or assign
 * directly or through the matching getters and setters. Every String field starts as "" and both
 * ints start at -1, so an untouched instance never yields null from a plain getter. The two lists
 * start empty and are handed out by reference, so adding to the result of getPhotolist or
 * getMatchinfoList changes this object. Only getUserbloodType reshapes its value; every other
 * accessor returns or stores exactly what it is given.
 */
package com.prilavia.date.been.priority;

import com.prilavia.date.been.admire.AdmirePhotoEntity;
import com.prilavia.date.been.admire.AdmireUserMatchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配用户实体类
 */
public class PriorityUser {
	// 0：默认未知，1：相见恨晚，2：有缘面基；
	public String enjoyStatus = "";

	/**
	 * Starts at -1, as does gender below, marking a value that has not been set.
	 */
	public int userId = -1;

	public int gender = -1;

	public String userNickName = "";

	public String userHeadUrl = "";

	public String userCoverPhoto = "";

	public String userMonologue = "";

	public String userAge = "";

	public String userHeight = "";

	public String userEducation = "";

	public String userbloodType = "";

	public String userConstellation = "";

	public String userZodiac = "";

	public String userLiveCity = "";

	/**
	 * Each of the three city names (live, home, census) has its own code field beside it; setting
	 * one never touches the other, so a name and its code can drift apart unless both are set.
	 */
	public String LiveCityCode = "";

	public String userHomeCity = "";

	public String HomeCityCode = "";

	public String userCensusCity = "";

	public String CensusCityCode = "";

	public String userCompany = "";

	public String userIndustory = "";

	public String userWorkStatus = "";

	public String userIncome = "";

	public String userHousingCondition = "";

	public String userCarCondition = "";

	/**
	 * The list setters store the given reference as is, so a list passed in stays shared with the
	 * caller, and passing null makes the matching getter return null.
	 */
	public List<AdmirePhotoEntity> photolist = new ArrayList<AdmirePhotoEntity>();

	public List<AdmireUserMatchInfo> matchinfoList = new ArrayList<AdmireUserMatchInfo>();

	public String getCensusCityCode() {
		return CensusCityCode;
	}

	public String getEnjoyStatus() {
		return enjoyStatus;
	}

	public int getGender() {
		return gender;
	}

	public String getHomeCityCode() {
		return HomeCityCode;
	}

	public String getLiveCityCode() {
		return LiveCityCode;
	}

	public List<AdmireUserMatchInfo> getMatchinfoList() {
		return matchinfoList;
	}

	public List<AdmirePhotoEntity> getPhotolist() {
		return photolist;
	}

	public String getUserAge() {
		return userAge;
	}

	public String getUserCarCondition() {
		return userCarCondition;
	}

	public String getUserCensusCity() {
		return userCensusCity;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserConstellation() {
		return userConstellation;
	}

	public String getUserCoverPhoto() {
		return userCoverPhoto;
	}

	public String getUserEducation() {
		return userEducation;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public String getUserHeight() {
		return userHeight;
	}

	public String getUserHomeCity() {
		return userHomeCity;
	}

	public String getUserHousingCondition() {
		return userHousingCondition;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserIncome() {
		return userIncome;
	}

	public String getUserIndustory() {
		return userIndustory;
	}

	public String getUserLiveCity() {
		return userLiveCity;
	}

	public String getUserMonologue() {
		return userMonologue;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserWorkStatus() {
		return userWorkStatus;
	}

	public String getUserZodiac() {
		return userZodiac;
	}

	/**
	 * Adds the suffix "型" when the value has any non-whitespace character, so "A" reads back as
	 * "A型" and "AB" as "AB型"; an empty or all-space value is returned unchanged, and the stored
	 * field itself is never modified. The field must not be null, since trim() is called on it
	 * before the check.
	 */
	public String getUserbloodType() {

		if (userbloodType.trim().length() > 0) {
			return userbloodType + "型";
		}

		return userbloodType;
	}

	public void setCensusCityCode(String censusCityCode) {
		CensusCityCode = censusCityCode;
	}

	public void setEnjoyStatus(String enjoyStatus) {
		this.enjoyStatus = enjoyStatus;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHomeCityCode(String homeCityCode) {
		HomeCityCode = homeCityCode;
	}

	public void setLiveCityCode(String liveCityCode) {
		LiveCityCode = liveCityCode;
	}

	public void setMatchinfoList(List<AdmireUserMatchInfo> matchinfoList) {
		this.matchinfoList = matchinfoList;
	}

	public void setPhotolist(List<AdmirePhotoEntity> photolist) {
		this.photolist = photolist;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public void setUserCarCondition(String userCarCondition) {
		this.userCarCondition = userCarCondition;
	}

	public void setUserCensusCity(String userCensusCity) {
		this.userCensusCity = userCensusCity;
	}

	public void setUserCompany(String userCompany) {
		this.userCompany = userCompany;
	}

	public void setUserConstellation(String userConstellation) {
		this.userConstellation = userConstellation;
	}

	public void setUserCoverPhoto(String userCoverPhoto) {
		this.userCoverPhoto = userCoverPhoto;
	}

	public void setUserEducation(String userEducation) {
		this.userEducation = userEducation;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public void setUserHeight(String userHeight) {
		this.userHeight = userHeight;
	}

	public void setUserHomeCity(String userHomeCity) {
		this.userHomeCity = userHomeCity;
	}

	public void setUserHousingCondition(String userHousingCondition) {
		this.userHousingCondition = userHousingCondition;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserIncome(String userIncome) {
		this.userIncome = userIncome;
	}

	public void setUserIndustory(String userIndustory) {
		this.userIndustory = userIndustory;
	}

	public void setUserLiveCity(String userLiveCity) {
		this.userLiveCity = userLiveCity;
	}

	public void setUserMonologue(String userMonologue) {
		this.userMonologue = userMonologue;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setUserWorkStatus(String userWorkStatus) {
		this.userWorkStatus = userWorkStatus;
	}

	public void setUserZodiac(String userZodiac) {
		this.userZodiac = userZodiac;
	}

	/**
	 * Store the bare letters only; getUserbloodType appends the suffix itself, so passing "A型"
	 * here would read back as "A型型".
	 */
	public void setUserbloodType(String userbloodType) {
		this.userbloodType = userbloodType;
	}

}
