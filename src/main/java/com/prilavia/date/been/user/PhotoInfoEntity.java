package com.prilavia.date.been.user;

/**
 * One of the user's own photos, as in the "photoInfo" array of the login and upload responses.
 * Every value is kept as a String; userid and status are numeric.
 */
public class PhotoInfoEntity {
	private String id;
	private String photoUrl;
	private String status;
	private String title;
	private String userid;

	public String getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUserid() {
		return userid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
