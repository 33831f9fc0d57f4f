/*
 * Layout that forwards DOWN, MOVE and UP touches to a GridMotionListener, when one is set, and
 * consumes every gesture that reaches it.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prilavia.date.listener.GridMotionListener;
import com.prilavia.date.utils.Logger;

public class UserPhotoWallView extends RelativeLayout {

	private final static String TAG = "UserPhotoWallView";
	private GridMotionListener motionListener;

	public UserPhotoWallView(Context context) {
		super(context);
	}

	public UserPhotoWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(TAG, "ON_onTouchEvent");
		if (motionListener != null) {
			// getAction is compared unmasked, so pointer actions that carry a pointer index, and
			// CANCEL, reach no listener method.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Logger.d(TAG, "ON_TOUCH_RECEIVE_DOWN");
				motionListener.onEventDown(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				motionListener.onEventMove(event);
				Logger.d(TAG, "ON_TOUCH_RECEIVE_MOVE");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Logger.d(TAG, "ON_TOUCH_RECEIVE_UP");
				motionListener.onEventUp(event);
			}
		}
		// True even with no listener set, so the view keeps receiving each gesture that starts on
		// it.
		return true;
	}

	public void setOnMotionListener(GridMotionListener listener) {
		motionListener = listener;
	}
}
