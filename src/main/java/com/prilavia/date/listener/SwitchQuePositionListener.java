package com.prilavia.date.listener;

/**
 * Reports the position of the question chosen in a question list.
 */
public interface SwitchQuePositionListener {

	void OnSwitchPosition(Integer position);
}
