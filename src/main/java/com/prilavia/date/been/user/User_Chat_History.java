/*
 * Pairs a head image URL and an Easemob EMConversation, both set by the constructor, with a
 * profile object that starts empty and is set separately.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.response.IMProfileResult;
import com.easemob.chat.EMConversation;

/**
 * 本地聊天历史记录实体
 */
public class User_Chat_History {
	
	/*
	 *  头像
	 */
	private String head_url;
	
	/*
	 * 会话
	 */
	private EMConversation conversation;
	
	/**
	 * Starts as an IMProfileResult built from four empty strings, so getDateprofile returns null
	 * only after setDateprofile stores null.
	 */
	private IMProfileResult dateprofile = new IMProfileResult("","","","");
	
	public User_Chat_History(String head_url,EMConversation conversation) {
		this.head_url = head_url;
		this.conversation = conversation;
	}

	public EMConversation getConversation() {
		return conversation;
	}

	public IMProfileResult getDateprofile() {
		return dateprofile;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public void setDateprofile(IMProfileResult dateprofile) {
		this.dateprofile = dateprofile;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
	

}
