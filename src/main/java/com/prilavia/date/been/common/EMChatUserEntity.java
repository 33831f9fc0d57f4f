package com.prilavia.date.been.common;

/**
 * The user's EaseMob chat account ("emchatuser"): the name and password used to log in to chat.
 */
public class EMChatUserEntity {
	private String user_name;
	private String user_password;

	public String getUser_name() {
		return user_name;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
}
