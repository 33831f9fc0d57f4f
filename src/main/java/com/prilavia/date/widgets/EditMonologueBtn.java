/*
 * A RelativeLayout that reports touches on itself to a Handler set through setHandler. On each
 * press it sends message 713 with obj 1 and records the press time and position. It counts move
 * events until the finger lifts. On release it sends an empty message 722 only if the press lasted
 * under 500 ms and fewer than four moves arrived, then clears the press state. Children still get
 * every touch first, because interception is off, and the default touch handling still runs after
 * this logic.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prilavia.date.utils.Logger;

public class EditMonologueBtn extends RelativeLayout {
    /**
     * Press time in event-time milliseconds, or -1 when no press is recorded; set on down and
     * reset to -1 after each up.
     */
    private long downStartTime = -1L;
    private long upStartTime = -1L;

    private float downStartX = 0;
    private float downStartY = 0;

    private float upStartX = 0;
    private float upStartY = 0;

    /**
     * Number of ACTION_MOVE events since the last down; the tap test uses this count, not the
     * distance moved.
     */
    private int moveCount = 0;

    /**
     * May be null, in which case touches are only logged and no messages are sent.
     */
    private Handler messageHandler;

    public EditMonologueBtn(Context context) {
        super(context);
    }

    public EditMonologueBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditMonologueBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Handler gethandler() {
        return messageHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        Logger.d("EditMonologueBtn", "onInterceptTouchEvent");
        // Returning false leaves touches for child views, so this view only handles events that no
        // child consumes.
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Logger.d("EditMonologueBtn", "onTouchEvent");
        try {
            // Masking strips the pointer index, so secondary-pointer actions stay distinct and
            // fall through the switch unhandled.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("EditMonologueBtn", "onTouch_DOWN");
                Message msg_down = new Message();
                // Sent on every press, before it is known whether the touch will count as a tap.
                msg_down.what = 713;
                msg_down.obj = 1;

                if (messageHandler != null) {
                    messageHandler.sendMessage(msg_down);
                }
                // getEventTime is in uptime milliseconds, so the up time minus this value is the
                // press duration.
                downStartTime = event.getEventTime();
                downStartX = event.getX();
                downStartY = event.getY();
                upStartTime = -1L;
                upStartX = 0;
                upStartY = 0;
                moveCount = 0;

                break;
            case MotionEvent.ACTION_UP:
                Logger.d("EditMonologueBtn", "onTouch_UP");
                upStartTime = event.getEventTime();
                upStartX = event.getX();
                upStartY = event.getY();
                Logger.d("EditMonologueBtn", "up_million" + upStartTime + "down_million" + downStartTime + "up_x"
                        + upStartX + "down_x" + downStartX + "up_y" + upStartY + "down_y" + downStartY);
                // Example: down at 1000, up at 1300 with 2 moves gives 300 < 500 and 2 < 4, so 722
                // is sent; an up at 1600 gives 600 and nothing is sent. The positions are only
                // logged.
                if ((Math.abs(upStartTime - downStartTime) < 500) && moveCount < 4) {
                    /**
                     * 点击事件
                     */

                    Logger.d("EditMonologueBtn", "点击事件、");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(722);
                    }
                }
                /**
                 * 清除数据
                 */
                downStartX = 0;
                downStartY = 0;
                // moveCount is not cleared here; the next down resets it.
                downStartTime = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d("EditMonologueBtn", "onTouch_MOVE");
                moveCount++;
                break;

            }
        }
        catch (IllegalArgumentException ex) {

        }
        // Move and up events only arrive after a down if this returns true for that down, which
        // View does when the view is clickable.
        return super.onTouchEvent(event);
    }

    public void setHandler(final Handler handler) {
        this.messageHandler = handler;
    }

}
