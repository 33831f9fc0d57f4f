/*
 * Holds one user's profile, the record that User_Info_Result carries as its result: plain fields,
 * many coded attributes held as BaseEntity objects, photos, match and chat data. Most accessors
 * just read or write a field, and the fields are also public. Two setters reach outside the
 * object: setAccountType re-initialises the application's account type state and setUserId saves
 * the id into DateUserPrefs, so writing those fields directly skips those effects. The two photo
 * getters build URLs by appending the session cookie as a key parameter, looking the cookie up in
 * UserCookieStore on each call.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.common.EMChatUserEntity;
import com.prilavia.date.been.user.service.UserServiceDetail;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;


/**
 * 用户基本信息实体类
 */
public class User_Register_Result {
	public int accountType;
	public boolean isRealname;

	public int getAccountType() {
		return accountType;
	}

	/**
	 * Besides storing the value, each call passes it to accountTypeState.init on the
	 * PrilaviaDateApplication singleton, so calling this on any instance, even a temporary one,
	 * changes app-wide state; assigning the public field does not.
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
		PrilaviaDateApplication.getInstance().accountTypeState.init(accountType);
	}

	/**
	 * getCoverPhoto returns this with a key parameter added, so code that needs the stored value
	 * unchanged must read the field.
	 */
	public String coverPhoto = "";
	public boolean isVIP = false;
	public boolean isDefaultValue = false;

	public MatchInfo matchInfo = new MatchInfo();

	/**
	 * The one list kept private; getPhotoInfo hands out this same list, so changes made through it
	 * land in this object.
	 */
	private ArrayList<PhotoInfoEntity> photoInfo = new ArrayList<PhotoInfoEntity>();
	public int age = 0;
	/**
	 * userId, height, weight and mainphotoStatus start at -1 while age starts at 0; their getters
	 * return these values unchanged until a setter runs.
	 */
	public int userId = -1;
	public String nickName = "";
	/**
	 * Each BaseEntity field here starts as its own new instance, so no two share an object and the
	 * getters return non-null unless a setter was given null.
	 */
	public BaseEntity gender = new BaseEntity();
	public String birthday = "";
	public int height = -1;
	public BaseEntity education = new BaseEntity();
	public BaseEntity income = new BaseEntity();
	public BaseEntity marriage = new BaseEntity();
	public int weight = -1;
	public BaseEntity havechildren = new BaseEntity();
	public BaseEntity wantchildren = new BaseEntity();
	public BaseEntity housing = new BaseEntity();
	public BaseEntity religion = new BaseEntity();
	public BaseEntity nationality = new BaseEntity();
	public BaseEntity city = new BaseEntity();
	public BaseEntity hometown = new BaseEntity();
	public String familyDescr = "";
	public BaseEntity status = new BaseEntity();
	public String registertime = "";
	public String mainPhoto = "";
	public int mainphotoStatus = -1;
	public String longtitude = "";
	public String latitude = "";
	public BaseEntity industry = new BaseEntity();
	public BaseEntity newNature = new BaseEntity();
	public BaseEntity bloadType = new BaseEntity();
	public BaseEntity newdrinking = new BaseEntity();
	public BaseEntity newsmoking = new BaseEntity();
	public BaseEntity loveStatus = new BaseEntity();
	public BaseEntity registered = new BaseEntity();
	public String physicalLooking = "";
	public BaseEntity tophome = new BaseEntity();
	public BaseEntity newWorkStatus = new BaseEntity();// 工作情况
	public BaseEntity newcar = new BaseEntity();
	public BaseEntity housework = new BaseEntity();
	public BaseEntity cuisine = new BaseEntity();
	public BaseEntity parentssituationu = new BaseEntity();
	public EMChatUserEntity emchatuser = new EMChatUserEntity();
	/**
	 * Private like photoInfo, so only getServicedetail and setServicedetail reach it.
	 */
	private UserServiceDetail servicedetail = new UserServiceDetail();

	public ArrayList<PhotoInfoEntity> getPhotoInfo() {
		return photoInfo;
	}

	public int getAge() {
		return age;
	}

	public String getBirthday() {
		return birthday;
	}

	public BaseEntity getBloadType() {
		return bloadType;
	}

	public BaseEntity getCity() {
		return city;
	}

	public String getCoverPhoto() {
		// The cookie comes from the first cookie in the UserCookieStore cookie store; any
		// exception there, such as an empty list, falls back to getCOOKIE(). With cookie "abc",
		// "a.jpg" becomes "a.jpg?key=abc" and "a.jpg?w=1" becomes "a.jpg?w=1&key=abc".
		String cookie = "";
		String url = coverPhoto;
		try {
			try {
				cookie = UserCookieStore.getInstance().getCookie_store().getCookies().get(0).getValue();
			} catch (Exception e) {
				cookie = UserCookieStore.getInstance().getCOOKIE();
			}
			// A null cookie or the literal "empty" leaves url as stored, so unlike getMainPhoto
			// this still returns the bare coverPhoto when no session cookie is found.
			if (cookie != null && !cookie.equals("empty")) {
				url = coverPhoto.contains("?") ? (url + "&key=" + cookie) : (url + "?key=" + cookie);
			}
		} catch (Exception e) {
		}
		// Exceptions from the fallback lookup or from a null coverPhoto are swallowed; url then
		// still holds coverPhoto, which is null if coverPhoto was null.
		return url;
	}

	public BaseEntity getCuisine() {
		return cuisine;
	}

	public BaseEntity getEducation() {
		return education;
	}

	public EMChatUserEntity getEmchatuser() {
		return emchatuser;
	}

	public String getFamilyDescr() {
		return familyDescr;
	}

	public BaseEntity getGender() {
		return gender;
	}

	public BaseEntity getHavechildren() {
		return havechildren;
	}

	public int getHeight() {
		return height;
	}

	public BaseEntity getHometown() {
		return hometown;
	}

	public BaseEntity getHousework() {
		return housework;
	}

	public BaseEntity getHousing() {
		return housing;
	}

	public BaseEntity getIncome() {
		return income;
	}

	public BaseEntity getIndustry() {
		return industry;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public BaseEntity getLoveStatus() {
		return loveStatus;
	}

	public String getMainPhoto() {
		// Stays null when mainPhoto fails Utils.isNullOrEmpty, when no usable cookie is found, or
		// when an exception is thrown, so callers must handle a null return.
		String url = null;
		try {
			if (!Utils.isNullOrEmpty(mainPhoto)) {
				String cookie = "";
				try {
					// Same lookup as getCoverPhoto, but a failure here is also printed as a stack
					// trace before falling back to getCOOKIE().
					cookie = UserCookieStore.getInstance().getCookie_store().getCookies().get(0).getValue();
				} catch (Exception e) {
					e.printStackTrace();
					cookie = UserCookieStore.getInstance().getCOOKIE();
				}
				if (cookie != null && !cookie.equals("empty")) {
					// Uses & when mainPhoto already has a query string, else ?; "m.jpg" with
					// cookie "abc" gives "m.jpg?key=abc".
					url = mainPhoto.contains("?") ? (mainPhoto + "&key=" + cookie) : (mainPhoto + "?key=" + cookie);
				}
			}
		} catch (Exception e) {

		}
		return url;
	}

	public int getMainphotoStatus() {
		return mainphotoStatus;
	}

	public BaseEntity getMarriage() {
		return marriage;
	}

	public MatchInfo getMatchInfo() {
		return matchInfo;
	}

	public BaseEntity getNationality() {
		return nationality;
	}

	public BaseEntity getNewNature() {
		return newNature;
	}

	public BaseEntity getNewWorkStatus() {
		return newWorkStatus;
	}

	public BaseEntity getNewcar() {
		return newcar;
	}

	public BaseEntity getNewdrinking() {
		return newdrinking;
	}

	public BaseEntity getNewsmoking() {
		return newsmoking;
	}

	public String getNickName() {
		return nickName;
	}

	public BaseEntity getParentssituationu() {
		return parentssituationu;
	}

	public String getPhysicalLooking() {
		return physicalLooking;
	}

	public BaseEntity getRegistered() {
		return registered;
	}

	public String getRegistertime() {
		return registertime;
	}

	public BaseEntity getReligion() {
		return religion;
	}

	public UserServiceDetail getServicedetail() {
		return servicedetail;
	}

	public BaseEntity getStatus() {
		return status;
	}

	public BaseEntity getTophome() {
		return tophome;
	}

	public int getUserId() {
		return userId;
	}

	public BaseEntity getWantchildren() {
		return wantchildren;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isDefaultValue() {
		return isDefaultValue;
	}

	public boolean isRealname() {
		return isRealname;
	}

	public boolean isVIP() {
		return isVIP;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBloadType(BaseEntity bloadType) {
		this.bloadType = bloadType;
	}

	public void setCity(BaseEntity city) {
		this.city = city;
	}

	public void setCoverPhoto(String coverPhoto) {
		this.coverPhoto = coverPhoto;
	}

	public void setCuisine(BaseEntity cuisine) {
		this.cuisine = cuisine;
	}

	public void setDefaultValue(boolean isDefaultValue) {
		this.isDefaultValue = isDefaultValue;
	}

	public void setEducation(BaseEntity education) {
		this.education = education;
	}

	public void setEmchatuser(EMChatUserEntity emchatuser) {
		this.emchatuser = emchatuser;
	}

	public void setFamilyDescr(String familyDescr) {
		this.familyDescr = familyDescr;
	}

	public void setGender(BaseEntity gender) {
		this.gender = gender;
	}

	public void setHavechildren(BaseEntity havechildren) {
		this.havechildren = havechildren;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHometown(BaseEntity hometown) {
		this.hometown = hometown;
	}

	public void setHousework(BaseEntity housework) {
		this.housework = housework;
	}

	public void setHousing(BaseEntity housing) {
		this.housing = housing;
	}

	public void setIncome(BaseEntity income) {
		this.income = income;
	}

	public void setIndustry(BaseEntity industry) {
		this.industry = industry;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public void setLoveStatus(BaseEntity loveStatus) {
		this.loveStatus = loveStatus;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public void setMainphotoStatus(int mainphotoStatus) {
		this.mainphotoStatus = mainphotoStatus;
	}

	public void setMarriage(BaseEntity marriage) {
		this.marriage = marriage;
	}

	public void setMatchInfo(MatchInfo matchInfo) {
		this.matchInfo = matchInfo;
	}

	public void setNationality(BaseEntity nationality) {
		this.nationality = nationality;
	}

	public void setNewNature(BaseEntity newNature) {
		this.newNature = newNature;
	}

	public void setNewWorkStatus(BaseEntity newWorkStatus) {
		this.newWorkStatus = newWorkStatus;
	}

	public void setNewcar(BaseEntity newcar) {
		this.newcar = newcar;
	}

	public void setNewdrinking(BaseEntity newdrinking) {
		this.newdrinking = newdrinking;
	}

	public void setNewsmoking(BaseEntity newsmoking) {
		this.newsmoking = newsmoking;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setParentssituationu(BaseEntity parentssituationu) {
		this.parentssituationu = parentssituationu;
	}

	/**
	 * Replaces the list reference itself; passing null makes getPhotoInfo return null.
	 */
	public void setPhotoInfo(ArrayList<PhotoInfoEntity> photoInfo) {
		this.photoInfo = photoInfo;
	}

	public void setPhysicalLooking(String physicalLooking) {
		this.physicalLooking = physicalLooking;
	}

	public void setRealname(boolean isRealname) {
		this.isRealname = isRealname;
	}

	public void setRegistered(BaseEntity registered) {
		this.registered = registered;
	}

	public void setRegistertime(String registertime) {
		this.registertime = registertime;
	}

	public void setReligion(BaseEntity religion) {
		this.religion = religion;
	}

	public void setServicedetail(UserServiceDetail servicedetail) {
		this.servicedetail = servicedetail;
	}

	public void setStatus(BaseEntity status) {
		this.status = status;
	}

	public void setTophome(BaseEntity tophome) {
		this.tophome = tophome;
	}

	public void setUserId(int userId) {
		this.userId = userId;
		// Each call also saves the id as a decimal string to DateUserPrefs, e.g. 42 is stored as
		// "42" and -1 as "-1"; assigning the public field skips this.
		DateUserPrefs.setPRILAVIA_DATE_USER_ID("" + userId);
	}

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	public void setWantchildren(BaseEntity wantchildren) {
		this.wantchildren = wantchildren;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
