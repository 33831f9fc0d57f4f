package com.prilavia.date.been.response;

import java.util.List;

/**
 * Response of /user/imProfile: the profiles of the asked IM names, in the order asked.
 */
public class IMprofileResp {
	private List<IMProfileResult> result;

	public List<IMProfileResult> getResult() {
		return result;
	}

	public void setResult(List<IMProfileResult> result) {
		this.result = result;
	}
}
