package com.prilavia.date.listener;

/**
 * Asks the owner to switch to another content page, in the direction given.
 */
public interface OnSwitchContentListener {

	void OnSwitchContent(int direction);
}
