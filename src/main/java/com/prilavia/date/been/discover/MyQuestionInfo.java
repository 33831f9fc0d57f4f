/*
 * Holds one question record with classification, queid, discription, myAnswer and doneId, all
 * Strings, through plain getters and setters.
 */
package com.prilavia.date.been.discover;

public class MyQuestionInfo {
	/**
	 * A String here, whereas UserAskInfo stores classification as an int.
	 */
	private String classification;
	private String queid;
	private String discription;
	private String myAnswer;
	private String doneId;

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getQueid() {
		return queid;
	}

	public void setQueid(String queid) {
		this.queid = queid;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public String getDoneId() {
		return doneId;
	}

	public void setDoneId(String doneId) {
		this.doneId = doneId;
	}
}
