/*
 * Holds a wide set of user fields where each int starts at -1, each String at an empty string,
 * isDefaultVal at false, matchInfo at a new AdmireUserMatchInfo and photoInfo at an empty list, so
 * a fresh instance returns no null from any getter. Every field is public and every accessor reads
 * or writes the field directly, so direct writes and setter calls have the same effect. Nested
 * objects and the photo list are held by reference and shared with whoever reads them.
 */
package com.prilavia.date.been.admire;

import java.util.ArrayList;

public class AdmireUserEntityResult {
	public String bindTableName = "";
	public String birthday = "";
	/**
	 * bloodType and the other ints use -1 rather than Java's default 0 when unset, so a 0 read
	 * back was written explicitly.
	 */
	public int bloodType = -1;
	public int city = -1;
	/**
	 * cityZh is a separate field from city; neither setter updates the other, and the same holds
	 * for homeTown with homeTownZh and registered with registeredZh.
	 */
	public String cityZh = "";
	public String coverPhoto = "";
	public int cuisine = -1;
	public int education = -1;
	public String familyDescr = "";
	public int gender = -1;
	public int haveChildren = -1;
	public int height = -1;
	public int homeTown = -1;
	public String homeTownZh = "";
	public int housework = -1;
	public int housing = -1;
	public String identity = "";
	public int income = -1;
	public int industry = -1;
	/**
	 * isDefaultVal is a boxed Boolean, so setIsDefaultVal(null) is accepted and an unboxing read
	 * of getIsDefaultVal() then throws NullPointerException.
	 */
	public Boolean isDefaultVal = false;
	/**
	 * latitude and longitude are kept as strings with no parsing or range check, so callers must
	 * convert them before any distance math.
	 */
	public String latitude = "";
	public String longitude = "";
	public int loveStatus = -1;
	public String mainPhoto = "";
	public int marriage = -1;
	/**
	 * matchInfo starts as its own AdmireUserMatchInfo with that class's -1 and empty-string
	 * defaults, so getMatchInfo().getMinAge() works on a fresh instance without a null check.
	 */
	public AdmireUserMatchInfo matchInfo = new AdmireUserMatchInfo();
	public int nationality = -1;
	public int newNature = -1;
	public int newWorkStatus = -1;
	public int newcar = -1;
	public int newdrinking = -1;
	public int newsmoking = -1;
	public String nickName = "";
	public int parentssituationu = -1;
	/**
	 * photoInfo starts as an empty ArrayList, so iterating it on a fresh instance runs zero times
	 * rather than failing.
	 */
	public ArrayList<AdmirePhotoEntity> photoInfo = new ArrayList<AdmirePhotoEntity>();
	public int physicalLooking = -1;
	/**
	 * registerTime and birthday are plain strings; nothing here parses or compares them.
	 */
	public String registerTime = "";
	public int registered = -1;
	public String registeredZh = "";
	public int religion = -1;
	public int status = -1;
	public int tophome = -1;
	/**
	 * userid is an int and, like the other ints, reads -1 until set.
	 */
	public int userid = -1;
	public int wantChildren = -1;
	public int weight = -1;

	/**
	 * Each getter below returns its field unchanged; defaults come from the field initializers
	 * above.
	 */
	public String getBindTableName() {
		return this.bindTableName;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public int getBloodType() {
		return this.bloodType;
	}

	public int getCity() {
		return this.city;
	}

	public String getCityZh() {
		return this.cityZh;
	}

	public String getCoverPhoto() {
		return this.coverPhoto;
	}

	public int getCuisine() {
		return this.cuisine;
	}

	public int getEducation() {
		return this.education;
	}

	public String getFamilyDescr() {
		return this.familyDescr;
	}

	public int getGender() {
		return this.gender;
	}

	public int getHaveChildren() {
		return this.haveChildren;
	}

	public int getHeight() {
		return this.height;
	}

	public int getHomeTown() {
		return this.homeTown;
	}

	public String getHomeTownZh() {
		return this.homeTownZh;
	}

	public int getHousework() {
		return this.housework;
	}

	public int getHousing() {
		return this.housing;
	}

	public String getIdentity() {
		return this.identity;
	}

	public int getIncome() {
		return this.income;
	}

	public int getIndustry() {
		return this.industry;
	}

	public Boolean getIsDefaultVal() {
		return this.isDefaultVal;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public int getLoveStatus() {
		return this.loveStatus;
	}

	public String getMainPhoto() {
		return this.mainPhoto;
	}

	public int getMarriage() {
		return this.marriage;
	}

	/**
	 * Returns the held object itself, so changes made through it show up in this instance.
	 */
	public AdmireUserMatchInfo getMatchInfo() {
		return this.matchInfo;
	}

	public int getNationality() {
		return this.nationality;
	}

	public int getNewNature() {
		return this.newNature;
	}

	public int getNewWorkStatus() {
		return this.newWorkStatus;
	}

	public int getNewcar() {
		return this.newcar;
	}

	public int getNewdrinking() {
		return this.newdrinking;
	}

	public int getNewsmoking() {
		return this.newsmoking;
	}

	public String getNickName() {
		return this.nickName;
	}

	public int getParentssituationu() {
		return this.parentssituationu;
	}

	/**
	 * Returns the live ArrayList; adding to it changes this instance's photos directly.
	 */
	public ArrayList<AdmirePhotoEntity> getPhotoInfo() {
		return this.photoInfo;
	}

	public int getPhysicalLooking() {
		return this.physicalLooking;
	}

	public String getRegisterTime() {
		return this.registerTime;
	}

	public int getRegistered() {
		return this.registered;
	}

	public String getRegisteredZh() {
		return this.registeredZh;
	}

	public int getReligion() {
		return this.religion;
	}

	public int getStatus() {
		return this.status;
	}

	public int getTophome() {
		return this.tophome;
	}

	public int getUserid() {
		return this.userid;
	}

	public int getWantChildren() {
		return this.wantChildren;
	}

	public int getWeight() {
		return this.weight;
	}

	/**
	 * Each setter below assigns its argument with no validation, so any int, including negative
	 * values other than -1, is kept as given.
	 */
	public void setBindTableName(String bindTableName) {
		this.bindTableName = bindTableName;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBloodType(int bloodType) {
		this.bloodType = bloodType;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setCityZh(String cityZh) {
		this.cityZh = cityZh;
	}

	public void setCoverPhoto(String coverPhoto) {
		this.coverPhoto = coverPhoto;
	}

	public void setCuisine(int cuisine) {
		this.cuisine = cuisine;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public void setFamilyDescr(String familyDescr) {
		this.familyDescr = familyDescr;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHaveChildren(int haveChildren) {
		this.haveChildren = haveChildren;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHomeTown(int homeTown) {
		this.homeTown = homeTown;
	}

	public void setHomeTownZh(String homeTownZh) {
		this.homeTownZh = homeTownZh;
	}

	public void setHousework(int housework) {
		this.housework = housework;
	}

	public void setHousing(int housing) {
		this.housing = housing;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	/**
	 * Stores the value as given, including null, which replaces the false default.
	 */
	public void setIsDefaultVal(Boolean isDefaultVal) {
		this.isDefaultVal = isDefaultVal;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLoveStatus(int loveStatus) {
		this.loveStatus = loveStatus;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}

	/**
	 * Passing null replaces the default object, after which getMatchInfo returns null and chained
	 * calls on it throw.
	 */
	public void setMatchInfo(AdmireUserMatchInfo matchInfo) {
		this.matchInfo = matchInfo;
	}

	public void setNationality(int nationality) {
		this.nationality = nationality;
	}

	public void setNewNature(int newNature) {
		this.newNature = newNature;
	}

	public void setNewWorkStatus(int newWorkStatus) {
		this.newWorkStatus = newWorkStatus;
	}

	public void setNewcar(int newcar) {
		this.newcar = newcar;
	}

	public void setNewdrinking(int newdrinking) {
		this.newdrinking = newdrinking;
	}

	public void setNewsmoking(int newsmoking) {
		this.newsmoking = newsmoking;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setParentssituationu(int parentssituationu) {
		this.parentssituationu = parentssituationu;
	}

	/**
	 * Stores the caller's list by reference; null is accepted and then replaces the empty default.
	 */
	public void setPhotoInfo(ArrayList<AdmirePhotoEntity> photoInfo) {
		this.photoInfo = photoInfo;
	}

	public void setPhysicalLooking(int physicalLooking) {
		this.physicalLooking = physicalLooking;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public void setRegistered(int registered) {
		this.registered = registered;
	}

	public void setRegisteredZh(String registeredZh) {
		this.registeredZh = registeredZh;
	}

	public void setReligion(int religion) {
		this.religion = religion;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTophome(int tophome) {
		this.tophome = tophome;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setWantChildren(int wantChildren) {
		this.wantChildren = wantChildren;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
