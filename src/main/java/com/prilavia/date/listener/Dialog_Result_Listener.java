package com.prilavia.date.listener;

/**
 * Result of a two-button confirmation dialog.
 */
public interface Dialog_Result_Listener {

	void OnPositiveClick();

	void OnNegativeClick();
}
