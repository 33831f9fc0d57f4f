/*
 * A ViewPager that reports the direction of a finished horizontal swipe to an OnScrollEndListener.
 * DOWN stores the touch position; UP compares its x with the stored x. A move of at least 20
 * pixels calls OnFinish with true for rightward movement and false for leftward. Paging itself
 * stays with ViewPager through the super calls.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.prilavia.date.listener.OnScrollEndListener;
import com.prilavia.date.utils.Logger;

public class MyViewPager extends ViewPager {

	private OnScrollEndListener listener;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	private int old_x;

	private int old_y;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// An IllegalArgumentException from ViewPager's interception is printed and treated as not
		// intercepting, so the touch goes on to the children.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d("MyViewPager", "onTouchEvent");
		// This is an exact comparison, so events for a second finger, which carry pointer index
		// bits, do not match.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.e("MY_", "DOWN");
			old_x = (int) event.getX();
			old_y = (int) event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.e("MY_", "UP");
			int upX = (int) event.getX();
			// Example: DOWN at x 100 and UP at 85 is 15 pixels, so nothing is reported; UP at 130
			// is 30 pixels rightward and calls OnFinish(true).
			if (Math.abs(upX-old_x)>=20) {
				if (listener!=null) {
					if (upX-old_x>0) {
						listener.OnFinish(true);
					}
					else
					{
						listener.OnFinish(false);
					}
				}
				
			}
			
		}
		return super.onTouchEvent(event);
	}

	public void setListener(OnScrollEndListener listener) {
		this.listener = listener;
	}

}
