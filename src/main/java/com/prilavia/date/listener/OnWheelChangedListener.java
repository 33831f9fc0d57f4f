package com.prilavia.date.listener;

import com.prilavia.date.widgets.WheelView;

/**
 * Told by a WheelView each time its current item changes, while scrolling or through
 * setCurrentItem.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
