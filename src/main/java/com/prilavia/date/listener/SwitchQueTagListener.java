package com.prilavia.date.listener;

/**
 * Result of the question-category picker: the chosen category id, or cancel.
 */
public interface SwitchQueTagListener {

	void OnSwitchTag(String tag);

	void OnCancel();
}
