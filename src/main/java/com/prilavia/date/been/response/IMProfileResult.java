package com.prilavia.date.been.response;

/**
 * The profile shown for a chat partner: nick name, main photo URL, IM name and user id.
 */
public class IMProfileResult {
	private String nickName;
	private String mainPhoto;
	private String name;
	private String userId;

	/**
	 * Used by fastjson when parsing the /user/imProfile result.
	 */
	public IMProfileResult() {
	}

	public IMProfileResult(String nickName, String mainPhoto, String name, String userId) {
		this.nickName = nickName;
		this.mainPhoto = mainPhoto;
		this.name = name;
		this.userId = userId;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
