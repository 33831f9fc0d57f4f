/*
 * A ScrollView that logs each touch stage and notifies two externally supplied handlers.
 * dispatchTouchEvent posts message 712, carrying a copy of the event, to the handler of the
 * registered TopTransparentLayout on every UP that passes through the view, including UPs that
 * children end up handling. onTouchEvent sends empty message 754 to the handler from
 * registerHandler on DOWN and UP that reach the ScrollView itself. Both registeTopLayout and
 * registerHandler must be called before touches arrive, because both objects are used without null
 * checks. Scrolling is left to ScrollView through the super calls.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.prilavia.date.utils.Logger;

public class MyScrollView extends ScrollView {

	/**
	 * Receives the bare 754 code from onTouchEvent; set by registerHandler.
	 */
	private Handler handler;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("MyScrollView", "onInterceptTouch_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d("MyScrollView", "onInterceptTouch_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			Logger.d("MyScrollView", "onInterceptTouch_UP");
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before interception and child dispatch, so it sees every event of a gesture even
		// when a child consumes it.
		int action = ev.getAction();
		Logger.d("MyScrollView", String.valueOf(ev.getX()) + "***" + ev.getY());
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.d("MyScrollView", "ondispatchTouch_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d("MyScrollView", "ondispatchTouch_MOVE");
			break;
		case MotionEvent.ACTION_UP: {
			Logger.d("MyScrollView", "ondispatchTouch_UP");
			Message msg = new Message();
			msg.what = 712;
			msg.obj = MotionEvent.obtain(ev);
			// Posted 100 ms later, so it runs after this UP has been dispatched and handled by the
			// ScrollView. A copy of the MotionEvent is passed as obj, as the framework recycles ev.
			toplayout.gethandler().sendMessageDelayed(msg,100);
			break;
		}
		default:
			break;
		}
		// The handlers are notified first, then normal ScrollView dispatch proceeds unchanged.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.d("MyScrollView", String.valueOf(ev.getEventTime()));
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			Message msg = new Message();
			msg.what = 754;
			msg.obj = ev;
			// Only the code 754 reaches the handler, with no event attached, and UP sends the same
			// code, so the receiver cannot tell DOWN from UP by the code alone.
			handler.sendEmptyMessage(754);
			Logger.d("MyScrollView", "onTouch_DOWN");
			break;
		}
		case MotionEvent.ACTION_MOVE:
			Logger.d("MyScrollView", "onTouch_MOVE");
			break;
		case MotionEvent.ACTION_UP: {
			Logger.d("MyScrollView", "onTouch_UP");
			Message msg = new Message();
			msg.what = 755;
			msg.obj = ev;
			handler.sendEmptyMessage(754);
			break;
		}
		default:
			break;
		}

		return super.onTouchEvent(ev);

	}

	/**
	 * Source of the handler that gets the delayed 712 message; set by registeTopLayout.
	 */
	private TopTransparentLayout toplayout;

	public void registeTopLayout(TopTransparentLayout toplayout) {
		this.toplayout = toplayout;
	}

	private static final String TAG = "MyScrollView";

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
}
