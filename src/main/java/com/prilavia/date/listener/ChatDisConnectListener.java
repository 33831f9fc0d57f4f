package com.prilavia.date.listener;

/**
 * Called when the user confirms the chat-disconnected warning.
 */
public interface ChatDisConnectListener {

	void onConfirm();
}
