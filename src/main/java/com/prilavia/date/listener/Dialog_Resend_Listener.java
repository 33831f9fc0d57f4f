package com.prilavia.date.listener;

/**
 * Called when the user confirms resending the chat message at the given position.
 */
public interface Dialog_Resend_Listener {

	void OnPositiveClick(Integer position);
}
