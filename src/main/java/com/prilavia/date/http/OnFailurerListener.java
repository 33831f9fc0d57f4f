package com.prilavia.date.http;

/**
 * Called by HttpRequestUtils.sendRequestByGet when the request fails, the response is not JSON or
 * its code is not 0.
 */
public interface OnFailurerListener {

	void onFailure();
}
