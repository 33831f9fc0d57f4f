package com.prilavia.date.listener;

/**
 * Reports a finished horizontal swipe: true to the right, false to the left.
 */
public interface OnScrollEndListener {

	void OnFinish(boolean toRight);
}
