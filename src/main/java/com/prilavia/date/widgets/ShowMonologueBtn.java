/*
 * Image view that reports touches to a host Handler. Each DOWN posts message 713 with obj 3. An UP
 * posts empty message 723 when it arrives under 500 ms after DOWN with fewer than 4 MOVE events in
 * between. setHandler must be called before the first touch, because DOWN uses the Handler without
 * a null check.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prilavia.date.utils.Logger;

public class ShowMonologueBtn extends ImageView {

	/**
	 * Event time of the last DOWN, reset to -1 on UP; a later UP with no new DOWN is then
	 * eventTime+1 ms away and fails the 500 ms test.
	 */
	private long down_start_million = -1l;
	private long up_start_million = -1l;
	private int move_count = 0;

	private Handler mhandler;

	public ShowMonologueBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowMonologueBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowMonologueBtn(Context context) {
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
				message.obj = 3;
				mhandler.sendMessage(message);

				up_start_million = -1l;

				break;
			case MotionEvent.ACTION_UP:
				Logger.d("ShowMonologueBtn", "onTouch_UP");

				up_start_million = event.getEventTime();

				// short press with little movement counts as a click
				if (Math.abs((up_start_million - down_start_million)) < 500L
						&& move_count < 4) {

					Logger.d("ShowMonologueBtn", "点击事件、");
					mhandler.sendEmptyMessage(723);
				}

				down_start_million = -1l;

				break;
			case MotionEvent.ACTION_MOVE:

				Logger.d("ShowMonologueBtn", "onTouch_MOVE");

				move_count++;

				break;
			default:
				break;
			}

		} catch (IllegalArgumentException e) {
		}
		// Returns the ImageView result, so MOVE and UP reach this method only if that result was
		// true for DOWN, as for a clickable view.
		return super.onTouchEvent(event);

	}

	public void setHandler(Handler handler) {
		mhandler = handler;
	}

}
