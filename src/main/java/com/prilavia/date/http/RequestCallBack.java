package com.prilavia.date.http;

/**
 * Result of a file upload sent by HttpRequestUtils.sendRequestByPost: the response body, or a
 * failure.
 */
public interface RequestCallBack {

	void requestSuccess(String json);

	void requestFail();
}
