/*
 * Holds a question with its answer list, text, classification, queid and pic. The accessor names
 * differ from the fields: getId and setId use queid, getQue and setQue use question, getTag and
 * setTag use classification, and getAns and setAns use answer.
 */
package com.prilavia.date.been.discover;

import java.util.ArrayList;

public class Question {
	/**
	 * Starts as an empty list, so getAns returns a list even before setAns is called.
	 */
	private ArrayList<String> answer = new ArrayList<String>();
	private String question;
	private String classification;
	private String queid;
	private String pic;
	public String getId() {
		return queid;
	}
	public void setId(String id) {
		this.queid = id;
	}

	public String getQue() {
		return question;
	}
	public void setQue(String que) {
		this.question = que;
	}
	public ArrayList<String> getAns() {
		return answer;
	}
	/**
	 * Stores the given list itself, so later changes made by the caller show through getAns.
	 */
	public void setAns(ArrayList<String> ans) {
		answer = ans;
	}
	public String getTag() {
		return classification;
	}
	public void setTag(String tag) {
		this.classification = tag;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
