/*
 * Gathers user attribute data into one object with a public, eagerly constructed field per
 * attribute, so a freshly made instance has no null members. Birthday is read as a min/max pair
 * from a string map, while the blood type, car, company, credited, education, industry and cooking
 * entries are plain lists of BaseEntity values inherited from UserValueBase. Each getter returns
 * the held object itself and each setter swaps in a new one.
 */
package com.prilavia.date.been.user;

/**
 * 用户属性解析json实体
 */

public class User_ConfigResult {

	/**
	 * getMin and getMax on this default instance return 0 until its map is filled, because the map
	 * starts empty.
	 */
	public User_Birthday birthday = new User_Birthday();

	public User_Blood_Type bloodtype = new User_Blood_Type();

	public User_Car car = new User_Car();

	/**
	 * wantchild and havechildren are two separate fields of two separate types; filling one leaves
	 * the other untouched.
	 */
	public User_WantChlid wantchild = new User_WantChlid();

	public User_Company company = new User_Company();

	public User_Credited credited = new User_Credited();

	public User_Education education = new User_Education();

	public User_Height height = new User_Height();

	public User_Housing housing = new User_Housing();

	public User_Income income = new User_Income();

	/**
	 * The names marrage and parants_condition are spelled as they stand, and their accessors
	 * follow that spelling: getMarrage, setMarrage, getParants_condition, setParants_condition.
	 */
	public User_Marriage marrage = new User_Marriage();

	public User_Nationality nationality = new User_Nationality();

	public User_Compty_Industry industry = new User_Compty_Industry();

	/**
	 * The field is named time, so its accessors are getTime and setTime.
	 */
	public User_Work_Time time = new User_Work_Time();

	public User_Hobby_Smoke smoking = new User_Hobby_Smoke();

	public User_Hobby_Drink drinking = new User_Hobby_Drink();

	public User_HouseHold household = new User_HouseHold();

	public User_Cooking cooking = new User_Cooking();

	public User_Religion religion = new User_Religion();

	public User_Home_Seniority seniority = new User_Home_Seniority();

	public User_Parents parants_condition = new User_Parents();

	public User_HaveChlidren havechildren = new User_HaveChlidren();

	public User_LoveStatus lovestatus = new User_LoveStatus();

	/**
	 * Getters and setters are ordered by name rather than by field order; each getter hands out
	 * the live object, so changes to, say, getCar().list show through this instance.
	 */
	public User_Birthday getBirthday() {
		return birthday;
	}

	public User_Blood_Type getBloodtype() {
		return bloodtype;
	}

	public User_Car getCar() {
		return car;
	}

	public User_Company getCompany() {
		return company;
	}

	public User_Cooking getCooking() {
		return cooking;
	}

	public User_Credited getCredited() {
		return credited;
	}

	public User_Hobby_Drink getDrinking() {
		return drinking;
	}

	public User_Education getEducation() {
		return education;
	}

	public User_HaveChlidren getHavechildren() {
		return havechildren;
	}

	public User_Height getHeight() {
		return height;
	}

	public User_HouseHold getHousehold() {
		return household;
	}

	public User_Housing getHousing() {
		return housing;
	}

	public User_Income getIncome() {
		return income;
	}

	public User_Compty_Industry getIndustry() {
		return industry;
	}

	public User_LoveStatus getLovestatus() {
		return lovestatus;
	}

	public User_Marriage getMarrage() {
		return marrage;
	}

	public User_Nationality getNationality() {
		return nationality;
	}

	public User_Parents getParants_condition() {
		return parants_condition;
	}

	public User_Religion getReligion() {
		return religion;
	}

	public User_Home_Seniority getSeniority() {
		return seniority;
	}

	public User_Hobby_Smoke getSmoking() {
		return smoking;
	}

	public User_Work_Time getTime() {
		return time;
	}

	public User_WantChlid getWantchild() {
		return wantchild;
	}

	/**
	 * A setter replaces the whole holder; anyone holding the old object from an earlier getter
	 * call keeps it and sees none of the new values, and a null stored here makes the getter
	 * return null.
	 */
	public void setBirthday(User_Birthday birthday) {
		this.birthday = birthday;
	}

	public void setBloodtype(User_Blood_Type bloodtype) {
		this.bloodtype = bloodtype;
	}

	public void setCar(User_Car car) {
		this.car = car;
	}

	public void setCompany(User_Company company) {
		this.company = company;
	}

	public void setCooking(User_Cooking cooking) {
		this.cooking = cooking;
	}

	public void setCredited(User_Credited credited) {
		this.credited = credited;
	}

	public void setDrinking(User_Hobby_Drink drinking) {
		this.drinking = drinking;
	}

	public void setEducation(User_Education education) {
		this.education = education;
	}

	public void setHavechildren(User_HaveChlidren havechildren) {
		this.havechildren = havechildren;
	}

	public void setHeight(User_Height height) {
		this.height = height;
	}

	public void setHousehold(User_HouseHold household) {
		this.household = household;
	}

	public void setHousing(User_Housing housing) {
		this.housing = housing;
	}

	public void setIncome(User_Income income) {
		this.income = income;
	}

	public void setIndustry(User_Compty_Industry industry) {
		this.industry = industry;
	}

	public void setLovestatus(User_LoveStatus lovestatus) {
		this.lovestatus = lovestatus;
	}

	public void setMarrage(User_Marriage marrage) {
		this.marrage = marrage;
	}

	public void setNationality(User_Nationality nationality) {
		this.nationality = nationality;
	}

	public void setParants_condition(User_Parents parants_condition) {
		this.parants_condition = parants_condition;
	}

	public void setReligion(User_Religion religion) {
		this.religion = religion;
	}

	public void setSeniority(User_Home_Seniority seniority) {
		this.seniority = seniority;
	}

	public void setSmoking(User_Hobby_Smoke smoking) {
		this.smoking = smoking;
	}

	public void setTime(User_Work_Time time) {
		this.time = time;
	}

	public void setWantchild(User_WantChlid wantchild) {
		this.wantchild = wantchild;
	}

}
