/*
 * Stacks a header (child 0, a MyUserTopView) over a scroll view (child 1, a MyUserScrollView) and
 * routes touches between them. onLayout links the children through their listeners, measures the
 * header's pinned height and allocates a snapshot bitmap. dispatchTouchEvent sorts each gesture
 * into horizontal or vertical. While the scroll view is at the top, horizontal moves go only to
 * the header, and the first vertical move captures a dimmed header snapshot. dispatchDraw overlays
 * that snapshot while show(true) is in effect.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MyUserParentView extends FrameLayout implements
		MyUserScrollView.LeftRightListener, MyUserTopView.StayListener {
	private int topHeight;
	private int stayHeight;
	private int viewWidth;
	private boolean showing;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint paint;
	private MyUserScrollView scrollView;
	private MyUserTopView topView;
	private int offset;
	private boolean atTop;
	private boolean captured;
	private int downX;
	private int downY;
	private int direction;
	private boolean moved;

	public MyUserParentView(Context context) {
		super(context);
		atTop = true;
		paint = new Paint();
	}

	public MyUserParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		atTop = true;
		paint = new Paint();
	}

	public MyUserParentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		atTop = true;
		paint = new Paint();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing) {
			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// A touch below the header, or above topHeight - viewWidth, counts as vertical at
			// once, so the header gets no moves and no up event for it.
			if (downY > topHeight || downY < (topHeight - viewWidth)) {
				direction = 2;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved) {
				int dXAbs = Math.abs((int) ev.getX() - downX);
				int dYAbs = Math.abs((int) ev.getY() - downY);
				// The direction stays undecided until the axes differ by at least 5 px: dx 12 and
				// dy 9 is undecided, while dx 12 and dy 4 becomes horizontal.
				if (dXAbs == dYAbs || (Math.abs(dYAbs - dXAbs) < 5)) {
					moved = false;
					direction = 0;
					break;
				}
				moved = true;
				if (dXAbs > dYAbs) {// 水平方向滑动
					direction = 1;
				} else {
					direction = 2;
				}
			}
			break;
		}
		if (atTop) {
			try {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					topView.dispatchTouchEvent(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					if (moved) {
						if (direction == 1) {
							topView.dispatchTouchEvent(ev);
							// Returning false keeps horizontal moves away from the scroll view and
							// from super, so a sideways swipe never scrolls the page.
							return false;
						} else {
							// Captured once per gesture: the header's drawing cache is drawn
							// shifted up by offset into the stayHeight-high bitmap, then darkened
							// with black at alpha 180.
							if (!captured) {
								captured = true;
								topView.destroyDrawingCache();
								topView.buildDrawingCache();
								Bitmap bitmap = topView.getDrawingCache();
								cacheCanvas.drawBitmap(bitmap, 0, -offset,
										paint);
								cacheCanvas.drawARGB(180, 0, 0, 0);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (direction != 2) {
						topView.dispatchTouchEvent(ev);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_MOVE) {
			scrollView.onTouchEvent(ev);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// These per-gesture flags are reset on UP and CANCEL.
			direction = 0;
			moved = false;
			captured = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAtTopChanged(boolean top) {
		atTop = top;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		try {
			topView.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		cacheBitmap = null;
		cacheCanvas = null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		topView = (MyUserTopView) getChildAt(0);
		scrollView = (MyUserScrollView) getChildAt(1);
		scrollView.setOnScrollListener(topView);
		scrollView.setLeftRightListener(this);
		topView.setOnShowStayListener(this);
		topHeight = topView.getMeasuredHeight();
		ViewGroup layout = (ViewGroup) topView.getChildAt(0);
		View goodCareView = layout.getChildAt(0);
		int goodCareHeight = (goodCareView.getVisibility() == View.VISIBLE) ? goodCareView
				.getMeasuredHeight() : 0;
		// The pinned height is two fifths of the width plus the header's first item when that item
		// is visible. MyUserScrollView computes the same value.
		stayHeight = viewWidth * 2 / 5 + goodCareHeight;
		offset = topHeight - stayHeight;
		// Scales offset by offset / topHeight: with topHeight 800 and stayHeight 400, offset goes
		// from 400 to 400 * 400 / 800 = 200.
		offset = (int) ((float) offset / (float) topHeight * (float) offset);
		// The snapshot bitmap is created once per attachment, sized by the first positive stayHeight.
		if (cacheBitmap == null && stayHeight > 0) {
			cacheBitmap = Bitmap.createBitmap(viewWidth, stayHeight,
					Bitmap.Config.ARGB_4444);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		int height = bottom - top;
		ViewGroup scrollsLinearLayout = (ViewGroup) scrollView
				.getChildAt(0);
		int scrollsHeight = scrollsLinearLayout.getMeasuredHeight();
		// Pads the content at the bottom so it can scroll to the pinned position: height 1000,
		// topHeight 800 and stayHeight 400 need at least 1400.
		int scrollsMinHeight = height + (topHeight - stayHeight);
		if (scrollsHeight < scrollsMinHeight) {
			int padding = scrollsMinHeight - scrollsHeight;
			scrollsLinearLayout.setPadding(0, 0, 0, padding);
		}
	}

	@Override
	public void show(boolean shows) {
		showing = shows;
		invalidate();
	}

}
