/*
 * Layout that lets its children handle touches first and reports the touches they leave to a host
 * Handler. On DOWN it posts message 713 with obj 0. On a short UP near the DOWN x it posts 720.
 * After every action it also posts 710 carrying a copy of the event. The isDown_start,
 * isMove_start and isUp_start flags give the phase of the current gesture. setHandler must be
 * called before a touch reaches onTouchEvent.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prilavia.date.utils.Logger;

public class TopTransparentLayout extends RelativeLayout {

	private boolean move_start = false;
	private boolean up_start = false;
	private boolean down_start = false;

	private long down_start_million = -1l;
	private long up_start_million = -1l;
	private float down_start_x = 0;
	private float down_start_y = 0;
	private float up_start_x = 0;
	private float up_start_y = 0;
	private float clickDownX = 0;

	private Handler mhandler;

	public TopTransparentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopTransparentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopTransparentLayout(Context context) {
		super(context);
	}

	public Handler gethandler() {
		return mhandler;
	}

	public boolean isDown_start() {
		return down_start;
	}

	public boolean isMove_start() {
		return move_start;
	}

	public boolean isUp_start() {
		return up_start;
	}
	
	/**
	 * Only logs and always returns false, so the layout never takes a gesture from a child;
	 * onTouchEvent sees only events that no child consumed.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Logger.d("TopTransparentLayout", "onInterceptTouch_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Logger.d("TopTransparentLayout", "onInterceptTouch_UP");
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.d("TopTransparentLayout", "onInterceptTouch_MOVE");
				break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
		}
			
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:

				Logger.d("TopTransparentLayout", "onTouch_DOWN");

				down_start_million = ev.getEventTime();
				down_start_x = ev.getX();
				down_start_y = ev.getY();
				// UP treats the touch as a click only when
				// it moves less than 10 px sideways: down at 100 and up at 108 is a click, up at
				// 112 is not.
				clickDownX = ev.getX();

				Message message = new Message();
				message.what = 713;
				message.obj = 0;
				mhandler.sendMessage(message);

				up_start_million = -1l;
				up_start_x = 0;
				up_start_y = 0;

				// 变换不同状态
				this.move_start = false;
				this.up_start = false;
				this.down_start = true;
				break;
			case MotionEvent.ACTION_UP:

				// 变换不同状态
				this.up_start = true;
				this.down_start = false;
				this.move_start = false;

				Logger.d("TopTransparentLayout", "onTouch_UP");

				up_start_million = ev.getEventTime();
				up_start_x = ev.getX();
				up_start_y = ev.getY();

				// short press with little horizontal travel counts as a click
				if (Math.abs((up_start_million - down_start_million)) < 500L
						&& Math.abs(clickDownX - up_start_x) < 10) {

					// Both limits must hold: DOWN at 1000 ms and x 100, UP at 1400 ms and x 105
					// gives 400 < 500 and 5 < 10, a click; after a reset to -1, a UP with no DOWN
					// has a huge gap and is no click.
					Logger.d("TopTransparentLayout", "点击事件、");
					mhandler.sendEmptyMessage(720);
				}

				down_start_x = 0;
				down_start_y = 0;
				down_start_million = -1l;

				break;
			case MotionEvent.ACTION_MOVE:

				Logger.d("TopTransparentLayout", "onTouch_MOVE");

				// 变换不同状态
				this.move_start = true;
				this.up_start = false;
				break;
			default:
				break;
			}

			Message message = new Message();
			message.what = 710;
			// MotionEvent.obtain makes a new copy because the framework reuses ev once this call
			// returns; whoever handles message 710 holds that copy.
			message.obj = MotionEvent.obtain(ev);
			mhandler.sendMessage(message);
		} catch (IllegalArgumentException e) {
		}
		// Returning true keeps the rest of the gesture coming here once its DOWN reaches this
		// view.
		return true;
	}

	public void setHandler(Handler handler) {
		mhandler = handler;
	}

}
