package com.prilavia.date.listener;

/**
 * Callbacks of the real-name certification result dialogs.
 */
public interface CertificationResultListener {

	/** The user chose to go on to the priority recommendations. */
	void ToPriority();

	/** The user chose to go through certification again. */
	void ReConfirm();
}
