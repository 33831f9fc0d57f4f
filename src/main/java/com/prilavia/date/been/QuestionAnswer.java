/*
 * Holds queid, discription, an int classification and two answer strings, myAnswer and hisAnswer,
 * all set and read directly with no checks.
 */
package com.prilavia.date.been;

public class QuestionAnswer {
	/**
	 * classification is an int that reads 0 when unset, while the string fields start as null.
	 */
	private int classification;
	private String discription;
	private String hisAnswer;
	private String myAnswer;
	private String queid;

	public int getClassification() {
		return this.classification;
	}

	public String getDiscription() {
		return this.discription;
	}

	public String getHisAnswer() {
		return this.hisAnswer;
	}

	public String getMyAnswer() {
		return this.myAnswer;
	}

	public String getQueid() {
		return this.queid;
	}

	public void setClassification(int classification) {
		this.classification = classification;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public void setHisAnswer(String hisAnswer) {
		this.hisAnswer = hisAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public void setQueid(String queid) {
		this.queid = queid;
	}
}
