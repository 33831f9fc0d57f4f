package com.prilavia.date.listener;

/**
 * Outcome of a file download.
 */
public interface OnDownloadListener {

	void success(Object obj);

	void failed();

	void cancelled();
}
