package com.prilavia.date.listener;

/**
 * Reports the progress of a file download, in percent.
 */
public interface OnDownloadProgressListener {

	void proress(int progress);
}
