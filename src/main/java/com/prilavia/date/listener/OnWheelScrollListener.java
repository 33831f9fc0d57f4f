package com.prilavia.date.listener;

import com.prilavia.date.widgets.WheelView;

/**
 * Told by a WheelView when a drag starts and when the wheel has come to rest on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
