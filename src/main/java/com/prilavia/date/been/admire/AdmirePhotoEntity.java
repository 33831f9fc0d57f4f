package com.prilavia.date.been.admire;

/**
 * One photo of another user, as in the "photoInfo"/"photolist" arrays of the like lists. Every
 * value is kept as a String; userId and status are numeric.
 */
public class AdmirePhotoEntity {
	private String id;
	private String photoUrl;
	private String status;
	private String title;
	private String userId;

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

	public String getUserId() {
		return userId;
	}
}
