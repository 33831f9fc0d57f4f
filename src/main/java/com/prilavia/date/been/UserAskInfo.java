/*
 * Holds one question entry: a description, the answers in myAnswer and hisAnswer, a queid string
 * and an int classification. It only stores these values through plain getters and setters.
 */
package com.prilavia.date.been;

public class UserAskInfo {
	private String discription;
	private String myAnswer;
	private String hisAnswer;
	private String queid;
	/**
	 * An int here, while MyQuestionInfo keeps classification as a String.
	 */
	private int classification;
	public int getClassification() {
		return classification;
	}

	public void setClassification(int classification) {
		this.classification = classification;
	}

	public String getDiscription() {
		return discription;
	}
	public void setDiscription(String discription) {
		this.discription = discription;
	}
	public String getHisAnswer() {
		return hisAnswer;
	}
	public void setHisAnswer(String hisAnswer) {
		this.hisAnswer = hisAnswer;
	}
	public String getMyAnswer() {
		return myAnswer;
	}
	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}
	public String getQueid() {
		return queid;
	}
	public void setQueid(String queid) {
		this.queid = queid;
	}
}
