/*
 * Lays out and routes touches for six stacked children kept in a fixed order: a top view, a scroll
 * view, a suspend view, another view group, a sex view and a top bar. onLayout places each child
 * itself and computes topSectionHeight and stayDistance, which it passes to the children. It also
 * wires the scroll view's scroll and left-right callbacks and the top view's suspend callback, and
 * records the on-screen rects of two buttons. dispatchTouchEvent decides whether each gesture is
 * horizontal or vertical. While leftRightEnabled is true it forwards touches to the top view,
 * except gestures that start on either button. It also feeds DOWN and MOVE straight to the scroll
 * view before the normal dispatch. The child references are assigned in onLayout, so touch
 * handling and setVisibleContent depend on a layout having run first.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 偏好tab容器
 */
public class PreferredView extends FrameLayout implements PreferredScrollView.LeftRightListener, PreferredTopView.SuspendListener {

	/**
	 * Set both from onLayout and from onSizeChanged.
	 */
	private int viewHeight;
	private int viewWidth;

	private PreferredTopView topView;
	private PreferredScrollView scrollView;
	private PreferredSuspendView suspendView;
	private ViewGroup otherView;

	/**
	 * 悬停时的距离
	 */
	private int stayDistance;

	private boolean leftRightEnabled = true;
	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = 2;

	private int touchDownX;
	private int touchDownY;

	/**
	 * Button areas in this view's coordinates; a gesture whose down point falls inside either one
	 * is never forwarded to the top view.
	 */
	private Rect topRect;
	private Rect suspendRect;

	/**
	 * Equals viewWidth plus the sex view and top bar heights; a touch-down below it is treated as
	 * vertical at once.
	 */
	private int topSectionHeight;

	/**
	 * True once the current gesture's direction is fixed; touchDirection stays 0 while the gesture
	 * is undecided.
	 */
	private boolean intercepting;
	private int touchDirection;

	public PreferredView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PreferredView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferredView(Context context) {
		super(context);
	}

	{
		topRect = new Rect();
		suspendRect = new Rect();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		// A press below the top section is locked to VERTICAL on DOWN, so its moves are never
		// passed to the top view as horizontal.
		case MotionEvent.ACTION_DOWN: {
			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
			if (touchDownY > topSectionHeight) {
				touchDirection = VERTICAL;
				intercepting = true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!intercepting) {
				int absX = Math.abs((int) ev.getX() - touchDownX);
				int absY = Math.abs((int) ev.getY() - touchDownY);
				// Moves whose x and y distances differ by less than 5 px stay undecided, and each
				// later move retries. Example: absX 12, absY 9 stays undecided; absX 20, absY 9
				// becomes HORIZONTAL.
				if (absX == absY || Math.abs(absX - absY) < 5) {
					intercepting = false;
					touchDirection = 0;
				} else {
					intercepting = true;
					touchDirection = absY < absX ? HORIZONTAL : VERTICAL;
				}
			}
		}
			break;
		default:
			break;
		}
		boolean touchOnButton = false;
		if (leftRightEnabled) {
			// The test uses the stored down point, not the current one, so a drag that starts on a
			// button stays excluded for the whole gesture.
			if (topRect.contains(touchDownX, touchDownY) || suspendRect.contains(touchDownX, touchDownY))
				touchOnButton = true;
			if (!touchOnButton) {
				try {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// DOWN always reaches the top view here, so it sees the start of every
						// gesture it may later receive.
						topView.dispatchTouchEvent(ev);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						if (intercepting && touchDirection == HORIZONTAL) {
							topView.dispatchTouchEvent(ev);
							// Returning false for a horizontal move skips both the direct scroll
							// view call below and super dispatch, so only the top view sees the
							// drag.
							return false;
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						// UP reaches the top view for undecided taps and horizontal drags, but not
						// for vertical gestures.
						if (touchDirection != VERTICAL) {
							topView.dispatchTouchEvent(ev);
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception from the top view's dispatch is printed and dropped, and
					// handling goes on with the scroll view.
					e.printStackTrace();
				}

			}
		}
		// The scroll view gets DOWN and MOVE through this direct call, before the normal dispatch;
		// UP and CANCEL do not take this path.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
			scrollView.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Reset on UP or CANCEL so the next gesture starts undecided.
			touchDirection = 0;
			intercepting = false;

		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAtTopChanged(boolean isAtTop) {
		// Left-right forwarding is allowed only while the scroll view reports it is at the top.
		leftRightEnabled = isAtTop;
	}

	@Override
	public void setOtherShown(boolean isShow) {
		if (isShow) {
			// INVISIBLE keeps the view's layout space, so hiding it does not shift its siblings.
			otherView.setVisibility(View.VISIBLE);
		} else
			otherView.setVisibility(View.INVISIBLE);

		invalidate();
	}

	@Override
	public void setSuspendShown(boolean isShow) {
		if (isShow) {
			suspendView.setVisibility(View.VISIBLE);
		} else {
			suspendView.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}

	/**
	 * 过滤点击事件、实现悬停
	 */
	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;

		// Children are read by index, so the layout XML must keep this order or the casts fail.
		topView = (PreferredTopView) getChildAt(0);
		scrollView = (PreferredScrollView) getChildAt(1);
		suspendView = (PreferredSuspendView) getChildAt(2);

		otherView = (ViewGroup) getChildAt(3);
		int otherViewHeight = otherView.getMeasuredHeight();

		View sexView = getChildAt(4);
		View topBar = getChildAt(5);

		int topBarHeight = 0;
		// A top bar that is not VISIBLE counts as height 0 and is not laid out.
		if (topBar.getVisibility() == View.VISIBLE) {
			topBarHeight = topBar.getMeasuredHeight();
		}
		int sexViewHeight = sexView.getMeasuredHeight();

		// Example: width 1080, sex view 120 and a visible top bar 100 give a top section 1300 px
		// tall.
		topSectionHeight = viewWidth + sexViewHeight + topBarHeight;
		stayDistance = suspendView.getChildAt(0).getMeasuredHeight() + topBarHeight;

		scrollView.setOnScrollListener(topView);
		scrollView.setOnLeftRightListener(this);
		topView.setOnSuspendListener(this);
		topView.setStayDistance(stayDistance);
		scrollView.setTopHeight(topSectionHeight, stayDistance);
		// The offset works out to the suspend view's first child height minus sexViewHeight; for
		// example, 150 and 120 give 30.
		suspendView.setOffset(stayDistance - sexViewHeight - topBarHeight);

		topView.layout(0, 0, viewWidth, topSectionHeight);
		// Every child is placed from y 0 except otherView and sexView, and the scroll view covers
		// the whole container.
		scrollView.layout(0, 0, viewWidth, viewHeight);
		suspendView.layout(0, 0, viewWidth, stayDistance);

		otherView.layout(0, (stayDistance), viewWidth, otherViewHeight + stayDistance);
		sexView.layout(0, topBarHeight, viewWidth, topBarHeight + sexViewHeight);
		if (topBar.getVisibility() == View.VISIBLE) {
			topBar.layout(0, 0, viewWidth, topBarHeight);
		}

		// The button row is reached through three levels of first children inside the scroll view;
		// its children 0 and 1 are the two buttons.
		ViewGroup buttonRow = (ViewGroup) ((ViewGroup) ((ViewGroup) scrollView.getChildAt(0)).getChildAt(0)).getChildAt(0);
		View leftBtn = buttonRow.getChildAt(0);
		View rightBtn = buttonRow.getChildAt(1);
		// The row is assumed to end at the bottom of the top section; x is not shifted. Example:
		// section 1300 and row 100 give offset 1200, so a button top of 10 maps to 1210.
		int offset = topSectionHeight - buttonRow.getMeasuredHeight();
		topRect.set(leftBtn.getLeft(), leftBtn.getTop() + offset, leftBtn.getRight(), leftBtn.getBottom() + offset);
		suspendRect.set(rightBtn.getLeft(), rightBtn.getTop() + offset, rightBtn.getRight(),
				rightBtn.getBottom() + offset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	public void setVisibleContent(int visibility) {
		// Only these four children change; the sex view and top bar keep their visibility.
		topView.setVisibility(visibility);
		scrollView.setVisibility(visibility);
		suspendView.setVisibility(visibility);
		otherView.setVisibility(visibility);
	}
}
