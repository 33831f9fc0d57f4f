package com.prilavia.date.been.userprofile;

import com.prilavia.date.been.PairGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the profile-detail call, parsed with Gson: result is the list of profile sections,
 * each a title with its name/value rows.
 */
public class UserProfileResponse {
	private int code;
	private List<PairGroup> result = new ArrayList<PairGroup>();

	public int getCode() {
		return code;
	}

	public List<PairGroup> getResult() {
		return result;
	}
}
