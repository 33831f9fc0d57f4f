/*
 * A GridView that reports its full content height and can hand its touches to a
 * GridMotionListener. onMeasure replaces the height limit with a very large AT_MOST, so every row
 * is laid out instead of scrolling inside the grid. With a listener set, onTouchEvent passes DOWN,
 * MOVE and UP to it and skips GridView's own touch handling. Without one, it behaves as a plain
 * GridView. The motion x, delta and fast-scroll fields are only stored and read through their
 * accessors.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.prilavia.date.listener.GridMotionListener;

public class PhotoGridView extends GridView
{
    
    private static final String TAG = "PhotoGridView";
    
    /**
     * -1 means no position has been stored yet.
     */
    private int last_motion_x = -1;
    
    private int delta_motion_x = 0;

    private GridMotionListener motionListener;
    
    private boolean isFastScroll = false;

    public int getLast_motion_x()
    {
        return last_motion_x;
    }
    
    public int getDeltaX()
    {
        return delta_motion_x;
    }
    
    public boolean isFastScroll()
    {
        return isFastScroll;
    }
    
    public void setFastScroll(boolean isFastScroll)
    {
        this.isFastScroll = isFastScroll;
    }

    public void setLast_motion_x(int last_motion_x)
    {
        this.last_motion_x = last_motion_x;
    }
    
    /**
     * Only accumulates; nothing in this class resets it to 0.
     */
    public void addDeltaMotoinX(int delta)
    {
        delta_motion_x +=delta;
    }

    /**
     * 构造函数
     * 
     * @param context
     */
    public PhotoGridView(Context context)
    {
        super(context);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public PhotoGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PhotoGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A measure spec keeps its mode in the top two bits, so the size must fit in the lower 30;
        // MAX_VALUE >> 2 is the largest value that does. AT_MOST lets the grid take its full
        // content height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnMotionListener(GridMotionListener motionListener)
    {
        this.motionListener = motionListener;
    }

    /* 重写onTouchEvent事件 */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning true also for DOWN keeps the rest of the gesture coming here while the
        // listener is set.
        boolean handle_ret = true;
        if (null != motionListener)
        {
            // Exact comparisons mean CANCEL and extra-finger events are not passed to the
            // listener.
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                Log.d(TAG, "ON_TOUCH_RECEIVE_DOWN");
                motionListener.onEventDown(ev);
            }
            else if (ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                motionListener.onEventMove(ev);
                
                Log.d(TAG, "ON_TOUCH_RECEIVE_MOVE");
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                Log.d(TAG, "ON_TOUCH_RECEIVE_UP");
                motionListener.onEventUp(ev);
            }
        }
        else
        {
            handle_ret = super.onTouchEvent(ev);
        }
        return handle_ret;
    }
    
}
