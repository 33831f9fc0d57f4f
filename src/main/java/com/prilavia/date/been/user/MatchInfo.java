/*
 * Holds a user's match criteria: age and height bounds as strings, a city in two forms, and five
 * lists of MatchEntity choices. Each getAll…String method flattens one list into a comma-separated
 * string. reSetMatchInfo clears the lists in place rather than replacing them.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.common.MatchEntity;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配条件
 */
public class MatchInfo {

	private String minAge = "";
	private String maxAge = "";
	private String minHeight = "";
	private String maxHeight = "";


	// 清空匹配条件（不包括 matchHaveChildren）
	public void reSetMatchInfo(){
		minAge = "";
		maxAge = "";
		minHeight = "";
		maxHeight = "";
		city = "";
		cityZH = "";
		matchEducation.clear();
		matchHousing.clear();
		matchIncoming.clear();
		matchMarriage.clear();
	}


	/**
	 * Each list starts empty and non-null; setters store the given reference, so a null stored
	 * here makes the matching getAll…String method throw on size().
	 */
	private List<MatchEntity> matchMarriage = new ArrayList<MatchEntity>();

	private List<MatchEntity> matchEducation = new ArrayList<MatchEntity>();

	private List<MatchEntity> matchHousing = new ArrayList<MatchEntity>();

	private List<MatchEntity> matchIncoming = new ArrayList<MatchEntity>();

	private List<MatchEntity> matchHaveChildren = new ArrayList<MatchEntity>();

	private String city = "";

	private String cityZH = "";

	public String getCity() {
		return city;
	}

	public String getCityZH() {
		return cityZH;
	}

	public List<MatchEntity> getMatchEducation() {
		return matchEducation;
	}

	public List<MatchEntity> getMatchHaveChildren() {
		return matchHaveChildren;
	}

	public List<MatchEntity> getMatchHousing() {
		return matchHousing;
	}

	public List<MatchEntity> getMatchIncoming() {
		return matchIncoming;
	}

	public List<MatchEntity> getMatchMarriage() {
		return matchMarriage;
	}

	public String getMaxAge() {
		return maxAge;
	}

	public String getMaxHeight() {
		return maxHeight;
	}

	public String getMinAge() {
		return minAge;
	}

	public String getMinHeight() {
		return minHeight;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityZH(String cityZH) {
		this.cityZH = cityZH;
	}

	public void setMatchEducation(List<MatchEntity> matchEducation) {
		this.matchEducation = matchEducation;
	}

	public void setMatchHaveChildren(List<MatchEntity> matchHaveChildren) {
		this.matchHaveChildren = matchHaveChildren;
	}

	public void setMatchHousing(List<MatchEntity> matchHousing) {
		this.matchHousing = matchHousing;
	}

	public void setMatchIncoming(List<MatchEntity> matchIncoming) {
		this.matchIncoming = matchIncoming;
	}

	public void setMatchMarriage(List<MatchEntity> matchMarriage) {
		this.matchMarriage = matchMarriage;
	}

	public void setMaxAge(String maxAge) {
		this.maxAge = maxAge;
	}

	public void setMaxHeight(String maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMinAge(String minAge) {
		this.minAge = minAge;
	}

	public void setMinHeight(String minHeight) {
		this.minHeight = minHeight;
	}

	/**
	 * Joins the entity names, not their codes as the other four joiners do, putting a comma
	 * between items; names "A", "B", "C" give "A,B,C", a single item gives just its name, and an
	 * empty list logs a debug line and returns "".
	 */
	public String getAllEducationString(){

		if (matchEducation.size()<=0){
			Logger.d("MatchInfo","matchEducation 为空");
			return "";
		} else {
			String str="";
			for (int i = 0; i <matchEducation.size() ; i++) {
				if (i==matchEducation.size()-1){
					str+=matchEducation.get(i).getName();
				} else {
					str+=matchEducation.get(i).getName()+",";
				}

			}
			return str;
		}
	}

	/**
	 * Joins codes the same way: codes 1 and 3 give "1,3".
	 */
	public String getAllMarriageString(){

		if (matchMarriage.size()<=0){
			Logger.d("MatchInfo","matchMarriage 为空");
			return "";
		} else {
			String str="";
			for (int i = 0; i <matchMarriage.size() ; i++) {
				if (i==matchMarriage.size()-1){
					str+=matchMarriage.get(i).getCode();
				} else {
					str+=matchMarriage.get(i).getCode()+",";
				}

			}
			return str;
		}
	}



	/**
	 * Same pattern over income codes; the last item gets no trailing comma because the loop checks
	 * for the final index.
	 */
	public String getAllIncomingString(){

		if (matchIncoming.size()<=0){
			Logger.d("MatchInfo","matchIncoming 为空");
			return "";
		} else {
			String str="";
			for (int i = 0; i <matchIncoming.size() ; i++) {
				if (i==matchIncoming.size()-1){
					str+=matchIncoming.get(i).getCode();
				} else {
					str+=matchIncoming.get(i).getCode()+",";
				}

			}
			return str;
		}
	}



	public String getAllHousingString(){

		if (matchHousing.size()<=0){
			Logger.d("MatchInfo","matchHousing 为空");
			return "";
		} else {
			String str="";
			for (int i = 0; i <matchHousing.size() ; i++) {
				if (i==matchHousing.size()-1){
					str+=matchHousing.get(i).getCode();
				} else {
					str+=matchHousing.get(i).getCode()+",";
				}

			}
			return str;
		}
	}


	/**
	 * Unlike the other lists, this one survives reSetMatchInfo, so its string can be non-empty
	 * right after a reset.
	 */
	public String getAllHaveChildrenString(){

		if (matchHaveChildren.size()<=0){
			Logger.d("MatchInfo","matchHaveChildren 为空");
			return "";
		} else {
			String str="";
			for (int i = 0; i <matchHaveChildren.size() ; i++) {
				if (i==matchHaveChildren.size()-1){
					str+=matchHaveChildren.get(i).getCode();
				} else {
					str+=matchHaveChildren.get(i).getCode()+",";
				}

			}
			return str;
		}
	}




}
