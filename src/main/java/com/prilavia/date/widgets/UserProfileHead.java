/*
 * Profile header layout that reports touches to a host Handler. Each DOWN posts message 713 with
 * obj 2. An UP posts empty message 721 when it comes under 500 ms after DOWN with fewer than 4
 * MOVE events in between. setHandler must be called before any touch, as DOWN uses the Handler
 * without a null check.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prilavia.date.utils.Logger;

public class UserProfileHead extends RelativeLayout {

    private long down_start_million = -1l;
    private long up_start_million = -1l;
    /**
     * MOVE events since the last DOWN; a drag of 4 or more moves turns even a quick UP into a
     * non-click.
     */
    private int move_count = 0;
  
    private Handler mhandler;
    
    public UserProfileHead(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    public UserProfileHead(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public UserProfileHead(Context context) {
      super(context);
    }
   
    public Handler gethandler() {
        return mhandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    Logger.d("UserProfileHead", "onTouch_DOWN");

                    down_start_million = event.getEventTime();
                    move_count = 0;

                    Message message = new Message();
                    message.what = 713;
                    message.obj = 2;
                    mhandler.sendMessage(message);

                    up_start_million = -1l;

                    break;
                case MotionEvent.ACTION_UP:
                    Logger.d("UserProfileHead", "onTouch_UP");

                    up_start_million = event.getEventTime();

                    // short press with little movement counts as a click
                    if (Math.abs((up_start_million - down_start_million)) < 500L
                            && move_count < 4) {

                        Logger.d("UserProfileHead", "点击事件、");
                        mhandler.sendEmptyMessage(721);
                    }

                    // Reset so that a later UP without a fresh DOWN measures against -1 and fails
                    // the 500 ms test.
                    down_start_million = -1l;
                    
                    break;
                case MotionEvent.ACTION_MOVE:

                    Logger.d("UserProfileHead", "onTouch_MOVE");

                    move_count++;
                    
                    break;
                default:
                    break;
            }

        } catch (IllegalArgumentException e) {
        }

        // Returns the RelativeLayout result, which for DOWN is true when the view is clickable;
        // otherwise the rest of the gesture does not come here and no click is reported.
        return super.onTouchEvent(event);
    }
    
    public void setHandler(Handler handler) {
        mhandler = handler;
    }

}
