package com.prilavia.date.listener;

import android.view.MotionEvent;

/**
 * Receives the touch events of a photo grid: down, move and up.
 */
public interface GridMotionListener {

	void onEventDown(MotionEvent event);

	void onEventMove(MotionEvent event);

	void onEventUp(MotionEvent event);
}
