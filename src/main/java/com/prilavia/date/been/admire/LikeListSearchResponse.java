package com.prilavia.date.been.admire;

/**
 * Response of the like-list search, parsed with Gson: result holds the total count and the
 * entries. result starts as an empty AdmireUserResult, so a new response can collect pages.
 */
public class LikeListSearchResponse {
	public AdmireUserResult result = new AdmireUserResult();

	public AdmireUserResult getResult() {
		return result;
	}
}
