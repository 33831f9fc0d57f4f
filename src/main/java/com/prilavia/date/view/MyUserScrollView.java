/*
 * A vertical scroll view that snaps either back to the top or to the point where only stayHeight
 * of its content stays visible, and fades in an overlay image as it scrolls. It reports each
 * scroll position to a ScrollListener, and whether it is at the top to a LeftRightListener;
 * MyUserParentView sets both. Touch down disables snapping, and up or cancel re-enables it.
 * computeScroll then animates its own OverScroller toward the nearer end once the base class's
 * fling has finished.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyUserScrollView extends ScrollView {
	private OverScroller scroller;
	private int viewWidth;
	private boolean autoScrollEnabled;
	private boolean scrolling;
	/**
	 * The position at which the last snap started. A snap starts only when the position differs
	 * from it, so computeScroll does not restart the same snap on every frame.
	 */
	private int lastScrollY;
	private ScrollListener scrollListener;
	private LeftRightListener leftRightListener;
	private int stayHeight;
	private int contentHeight;
	private Paint alphaPaint;
	private int maxScroll;
	private Method isFinishedMethod;
	private Object scrollerObject;

	public MyUserScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyUserScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyUserScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		this.context = context;
		alphaPaint = new Paint();
		alphaPaint.setAlpha(0);
		try {
			// This reads ScrollView's private mScroller so its isFinished() can be checked. If the
			// lookup fails, isFinishedMethod stays null, isSuperScrollFinish() always returns false, and no
			// snap happens.
			Field field = getClass().getSuperclass().getDeclaredField(
					"mScroller");
			field.setAccessible(true);
			scrollerObject = field.get(this);
			isFinishedMethod = scrollerObject.getClass()
					.getDeclaredMethod("isFinished");
			isFinishedMethod.setAccessible(true);
			// Sets OVER_SCROLL_NEVER through the superclass method. This step is skipped if the
			// mScroller lookup above throws.
			Method setOverScrollModeMethod=getClass().getSuperclass().getDeclaredMethod("setOverScrollMode", int.class);
			setOverScrollModeMethod.setAccessible(true);
			setOverScrollModeMethod.invoke(this, View.OVER_SCROLL_NEVER);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		this.setVerticalScrollBarEnabled(false);
		scroller = new OverScroller(context);
		autoScrollEnabled = true;
		scrolling = false;
	}

	@SuppressLint("NewApi")
	@Override
	public void computeScroll() {
		super.computeScroll();
		// This local recomputes the value from the fields and shadows the field of the same name.
		int maxScroll = contentHeight - stayHeight;
		if (scroller.computeScrollOffset()) {
			scrolling = true;
			// While the snap animation runs, each frame scrolls to its current y and invalidates
			// to request the next frame.
			scrollTo(0, scroller.getCurrY());
			invalidate();
		} else {
			scrolling = false;
		}

		if (!scrolling && autoScrollEnabled) {
			// 没有手在拉拽
			if (isSuperScrollFinish()) {
				int scrollY = getScrollY();
				// No snap happens at 0 or at or beyond maxScroll. In between, the view goes to the
				// nearer end: with maxScroll 600, a stop at 250 animates to 0 and a stop at 350
				// animates to 600, over 500 ms.
				if (scrollY != 0 && scrollY < maxScroll) {
					if (lastScrollY != scrollY) {
						lastScrollY = scrollY;
						if (lastScrollY < maxScroll / 2) {
							scroller.startScroll(0, scrollY, 0, -scrollY, 500);
							invalidate();
						} else {
							scroller.startScroll(0, scrollY, 0, maxScroll
									- scrollY, 500);
							invalidate();
						}
					}
				}
			}
		}
	}
	private Context context;
	private int bitmapX;
	private int bitmapY;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shared uploadHeadBitmap, created in onLayout, is drawn over the content at an alpha that
		// follows the scroll.
		canvas.drawBitmap(PrilaviaDateApplication.getInstance().uploadHeadBitmap, bitmapX, bitmapY, alphaPaint);
	}

	public boolean isSuperScrollFinish() {
		boolean finished = false;
		try {
			finished = (Boolean) isFinishedMethod.invoke(scrollerObject );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finished;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// This runs once. viewWidth is set from right - left, so bitmapX centres the image across
		// that span. stayHeight matches the formula in MyUserParentView.
		if (viewWidth == 0 && right - left > 0) {
			ViewGroup parentVG = (ViewGroup) getParent();
			ViewGroup myPhotoVG = (ViewGroup) parentVG.getChildAt(0);
			ViewGroup goodCareVG = (ViewGroup) myPhotoVG.getChildAt(0);
			View goodCareView = goodCareVG.getChildAt(0);
			int goodCareHeight = (goodCareView.getVisibility() == View.VISIBLE) ? goodCareView
					.getMeasuredHeight() : 0;
			viewWidth = right - left;
			ViewGroup child = (ViewGroup) getChildAt(0);
			// contentHeight is the measured height of the first child inside the content layout,
			// not of the whole layout.
			contentHeight = child.getChildAt(0).getMeasuredHeight();
			stayHeight = viewWidth * 2 / 5 + goodCareHeight;
			maxScroll = contentHeight - stayHeight;
			int cameraWidth = Utils.dip2px(context, 70);
			int positionY = Utils.dip2px(context, 15);
			// Places the image's top cameraWidth + 15 dp above the bottom of that child: at
			// density 2, contentHeight 600 - 140 - 30 = 430.
			bitmapY = contentHeight - cameraWidth - positionY;
			bitmapX = (viewWidth - cameraWidth) / 2;

			// The scaled image is kept on the application object, so later instances reuse it. The
			// unscaled decode is recycled unless createBitmap returned the same object.
			if (PrilaviaDateApplication.getInstance().uploadHeadBitmap == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.upload_head);
				float scale = (float) (cameraWidth) / (float) bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				PrilaviaDateApplication.getInstance().uploadHeadBitmap = Bitmap
						.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), matrix, true);
				if (PrilaviaDateApplication.getInstance().uploadHeadBitmap != bitmap) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScroll(t);
		}

		if (t <= 0) {
			alphaPaint.setAlpha(0);
		} else if (t < maxScroll) {
			// Alpha rises linearly with scroll: with maxScroll 600, t = 300 gives 300 * 255 / 600
			// = 127.
			int alpha = t * 255 / maxScroll;
			alphaPaint.setAlpha(alpha);
		} else if (t >= maxScroll) {
			alphaPaint.setAlpha(255);
		}

		if (leftRightListener != null) {
			// Reports the at-top state on every scroll change, not only when it flips.
			if (t == 0) {
				leftRightListener.onAtTopChanged(true);
			} else {
				leftRightListener.onAtTopChanged(false);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A finger on the view stops snapping. UP or CANCEL re-enables it, and invalidate()
			// makes computeScroll run the snap.
			autoScrollEnabled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			autoScrollEnabled = true;
			invalidate();
			break;
		}

		return super.onTouchEvent(ev);
	}

	public void setLeftRightListener(LeftRightListener listener) {
		this.leftRightListener = listener;
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	public static interface ScrollListener {
		void onScroll(int scrollY);
	}

	public static interface LeftRightListener {
		void onAtTopChanged(boolean atTop);
	}
}
