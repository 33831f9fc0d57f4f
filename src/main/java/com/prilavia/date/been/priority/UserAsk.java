/*
 * Holds one question with both users' answers, a category number and a tag, and reflows long
 * question text when it is set.
 */
package com.prilavia.date.been.priority;

/**
 * 详细资料实体中的问题实体
 */
public class UserAsk {

	// 问题ID
	public String queId = "";

	// 问题类型
	public int classification = 0;

	// 问题描述
	public String discription = "";

	// 对方答案
	public String hisAnswer = "";

	// 我的答案
	public String myAnswer = "";

	// 1:相同，2:不同，3:我未回答
	public int tag = 0;

	public int getClassification() {
		return classification;
	}

	public String getDiscription() {
		return discription;
	}

	public String getHisAnswer() {
		return hisAnswer;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public String getQueId() {
		return queId;
	}

	public int getTag() {
		return tag;
	}

	public void setClassification(int classification) {
		this.classification = classification;
	}

	// 超过24个字符时在第24个字符后换行
	public void setDiscription(String discription) {
		// A 30-character text becomes its first 24 characters, a newline, then the last 6; exactly
		// 24 characters is stored unchanged, and only one break is ever added, so a 60-character
		// text keeps 36 on its second line. Null input throws.
		if (discription.length() > 24) {
			this.discription = discription.substring(0, 24) + "\n" + discription.substring(24,discription.length());
		} else {
			this.discription = discription;
		}
	}

	public void setHisAnswer(String hisAnswer) {
		this.hisAnswer = hisAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public void setQueId(String queId) {
		this.queId = queId;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
