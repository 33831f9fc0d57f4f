package com.prilavia.date.been.admire;

/**
 * One entry of a like list: the other user's id, the relation status code and the other user's
 * profile.
 */
public class AdmireUser {
	public String oppId;
	private String status;
	private AdmireUserEntityResult oppInfo;

	public String getOppId() {
		return oppId;
	}

	public AdmireUserEntityResult getOppInfo() {
		return oppInfo;
	}

	public String getStatus() {
		return status;
	}
}
