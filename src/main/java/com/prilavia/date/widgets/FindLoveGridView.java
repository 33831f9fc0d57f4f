/*
 * A GridView that turns horizontal swipes into content-switch callbacks while keeping normal grid
 * scrolling and clicks. A down records the x position, and the matching up compares its x with it.
 * A rightward swipe of more than 100 px that started right of x = 300 reports 1. A leftward swipe
 * of more than 100 px from any start reports 0. Coordinates are local to the view, and the
 * listener is optional.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.prilavia.date.listener.OnSwitchContentListener;
import com.prilavia.date.utils.Logger;

public class FindLoveGridView extends GridView {

    /**
     * X of the last down, reset to 0 after each up.
     */
    private float lastMotionX = 0;
    private float lastMotionY = 0;

    private static final String TAG = "FindLoveGridView";

    private OnSwitchContentListener switchListener;

    public FindLoveGridView(Context context) {
        super(context);
    }

    public FindLoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindLoveGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Logger.d(TAG, "ONTOUCH_EVENT");
        float eventX = event.getX();
        float eventY = event.getY();
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Logger.d("PrilaviaDateHomeActivity", "ACTION_DOWN");
            lastMotionX = eventX;
            lastMotionY = eventY;

            break;
        case MotionEvent.ACTION_UP:
            Logger.d("PrilaviaDateHomeActivity", "ACTION_UP");
            if (eventX > lastMotionX) {
                // Example: down at 350, up at 480 moves 130 > 100 from a start above 300, so 1 is
                // reported; down at 250, up at 400 reports nothing because the start is not past
                // 300.
                if (Math.abs(eventX - lastMotionX) - 100 > 0 && ((int) (lastMotionX)) > 300) {
                    if (switchListener != null) {
                        switchListener.OnSwitchContent(1);
                    }
                }
            }
            else if (eventX < lastMotionX) {
                // Example: down at 500, up at 350 moves 150 > 100, so 0 is reported; no
                // start-position limit applies in this direction.
                if (Math.abs(lastMotionX - eventX) - 100 > 0) {
                    if (switchListener != null) {
                        switchListener.OnSwitchContent(0);
                    }
                }
            }

            lastMotionX = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            Logger.d("PrilaviaDateHomeActivity", "ACTION_MOVE");

            break;
        }
        // The superclass always sees the event as well, so a swipe can still scroll the grid or
        // trigger item handling.
        return super.onTouchEvent(event);
    }

    /**
     * Only one listener is held; registering replaces any earlier one.
     */
    public void registerOnSwitchContentListener(OnSwitchContentListener switchListener) {
        this.switchListener = switchListener;
    }

    public void unRegisterOnSwitchContentListener() {
        this.switchListener = null;
    }

}
