/*
 * Holds a set of match fields: five match strings, a city code with its cityZh text, and min and
 * max bounds for age and height.
 */
package com.prilavia.date.been.admire;

public class AdmireUserMatchInfo {

	/**
	 * The match strings start as empty strings and the ints as -1, so a new instance has no null
	 * fields and an untouched int differs from an explicit 0.
	 */
	public String matchEducation = "";
	public String matchHaveChildren = "";
	public String matchHousing = "";
	public String matchIncoming = "";
	public String matchMarriage = "";
	/**
	 * city and cityZh are separate fields; setting one never updates the other.
	 */
	public int city = -1;
	public String cityZh = "";
	/**
	 * Nothing checks that minAge stays at or below maxAge, or minHeight at or below maxHeight, so
	 * callers must keep each pair ordered.
	 */
	public int maxAge = -1;
	public int maxHeight = -1;
	public int minAge = -1;
	public int minHeight = -1;

	/**
	 * The fields are public, so writes may bypass these setters.
	 */
	public int getCity() {
		return this.city;
	}

	public String getCityZh() {
		return this.cityZh;
	}

	public String getMatchEducation() {
		return this.matchEducation;
	}

	public String getMatchHaveChildren() {
		return this.matchHaveChildren;
	}

	public String getMatchHousing() {
		return this.matchHousing;
	}

	public String getMatchIncoming() {
		return this.matchIncoming;
	}

	public String getMatchMarriage() {
		return this.matchMarriage;
	}

	public int getMaxAge() {
		return this.maxAge;
	}

	public int getMaxHeight() {
		return this.maxHeight;
	}

	public int getMinAge() {
		return this.minAge;
	}

	public int getMinHeight() {
		return this.minHeight;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setCityZh(String cityZh) {
		this.cityZh = cityZh;
	}

	public void setMatchEducation(String matchEducation) {
		this.matchEducation = matchEducation;
	}

	public void setMatchHaveChildren(String matchHaveChildren) {
		this.matchHaveChildren = matchHaveChildren;
	}

	public void setMatchHousing(String matchHousing) {
		this.matchHousing = matchHousing;
	}

	public void setMatchIncoming(String matchIncoming) {
		this.matchIncoming = matchIncoming;
	}

	public void setMatchMarriage(String matchMarriage) {
		this.matchMarriage = matchMarriage;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
}
