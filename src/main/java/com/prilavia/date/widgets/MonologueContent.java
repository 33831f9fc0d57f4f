/*
 * Treats short touches on this layout as taps and reports them to the Handler given to setHandler.
 * DOWN sends message 713 with obj 1, records the time and position, and resets the UP fields and
 * the move counter. MOVE only counts events. UP sends empty message 726 when the press was brief
 * and had few moves, then resets the DOWN fields. setHandler must be called before the first
 * touch, because DOWN uses the handler without a null check.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prilavia.date.utils.Logger;

public class MonologueContent extends RelativeLayout {

	/**
	 * -1 means no press is in progress; UP sets it back to -1 after each gesture.
	 */
	private long down_start_million = -1;
	private long up_start_million = -1;

	private float down_start_x = 0;
	private float down_start_y = 0;
	private float up_start_x = 0;
	private float up_start_y = 0;

	private Handler mhandler;

	/**
	 * Counts MOVE events since the last DOWN; the tap test allows at most 3.
	 */
	private int move_count = 0;

	public Handler gethandler() {
		return this.mhandler;
	}

	public MonologueContent(Context context) {
		super(context);
	}

	public MonologueContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonologueContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false never steals touches from children, so this view sees only touches that
		// its children do not consume.
		Logger.d("EditMonologueBtn", "onInterceptTouchEvent");
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Logger.d("EditMonologueBtn", "onTouchEvent");

		try {
			int action = event.getAction();
			// Masking keeps only the action code, so pointer-down and pointer-up of extra fingers
			// match no case and are ignored.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 1.初始化 标志位
				// 2.记录 down_x and down_y;记录down时刻
				Logger.d("EditMonologueBtn", "onTouch_DOWN");
				Message msg = new Message();
				msg.what = 713;
				msg.obj = 1;
				mhandler.sendMessage(msg);

				// Event times are in milliseconds, so UP can measure the press length by
				// subtraction.
				down_start_million = event.getEventTime();
				down_start_x = event.getX();
				down_start_y = event.getY();

				// 一次点击事件之后一定要把所有的状态初始化，以免影响之后的点击事件时间的处理
				up_start_million = -1;
				up_start_x = 0;
				up_start_y = 0;

				move_count = 0;

				break;
			case MotionEvent.ACTION_MOVE:

				Logger.d("EditMonologueBtn", "onTouch_MOVE");
				move_count++;

				break;
			case MotionEvent.ACTION_UP:
				// 记录 up_x and up_y
				Logger.d("EditMonologueBtn", "onTouch_UP");
				up_start_million = event.getEventTime();
				up_start_x = event.getX();
				up_start_y = event.getY();

				Logger.d("EditMonologueBtn", "up_million"
						+ up_start_million
						+ "down_million"
						+ down_start_million
						+ "up_x"
						+ up_start_x
						+ "down_x"
						+ down_start_x
						+ "up_y"
						+ up_start_y
						+ "down_y"
						+ down_start_y
						);
				
				// 按下时间短且几乎没有移动时判定为点击
				if (Math.abs(up_start_million - down_start_million) < 500 
						&&
						move_count<4) {
					Logger.d("EditMonologueBtn", "点击事件、");
					mhandler.sendEmptyMessage(726);
				}

				down_start_x = 0;
				down_start_y = 0;
				down_start_million = -1;

				break;

			}

		} catch (IllegalArgumentException ex) {
			// ignore
		}

		// If this view is not clickable, View returns false for DOWN and the framework sends no
		// further MOVE or UP here, so the tap test only runs when the view is clickable.
		return super.onTouchEvent(event);

	}

	public void setHandler(Handler mhandler) {
		this.mhandler = mhandler;
	}

}
