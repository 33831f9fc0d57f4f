/*
 * Extends ViewPager to paint over its pages a shared gradient bitmap and, when there is more than
 * one page, a rounded white indicator bar along the bottom. The bitmap is decoded once into an
 * application-wide field, scaled to the page width on the first layout. move takes the pager's
 * position and offset, and setSize takes the page count. A touch move shows the bar at alpha 150,
 * and lifting the finger fades it to 0 over 1500 ms.
 */
package com.prilavia.date.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

public class PreferredViewPager extends ViewPager {

	private RectF indicatorRect;
	private Paint highlightPaint;
	private int indicatorHeight;
	private float cornerRadius;

	/**
	 * pageWidth is captured on the first layout, and pageHeight copies it, so the gradient and the
	 * bar are drawn at the bottom of a square.
	 */
	private int pageWidth;
	private int pageCount;
	private int pageHeight;
	private int currentPage;
	private float pageOffset;
	/**
	 * Width of the indicator bar: pageWidth divided by pageCount.
	 */
	private int pageStep;

	private Paint bitmapPaint;

	private ValueAnimator fadeAnimator;

	public PreferredViewPager(Context context) {
		super(context);
		initPaints(context);
	}

	public PreferredViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private void initPaints(Context context) {
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.rgb(255, 255, 255));
		highlightPaint.setAntiAlias(true);
		// Alpha starts at 0, so the bar is hidden until the first touch move.
		highlightPaint.setAlpha(0);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		indicatorHeight = Utils.dip2px(context, 4);
		indicatorRect = new RectF();

		cornerRadius = Utils.dipTopx(context, 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The gradient's x equals (currentPage + pageOffset) pageWidths, the same distance the
		// pages have scrolled.
		int left = (int) ((pageWidth * currentPage) + (pageWidth * pageOffset));
		canvas.drawBitmap(PrilaviaDateApplication.getInstance().gradientBitmap, left,
				pageHeight - PrilaviaDateApplication.getInstance().gradientBitmap.getHeight(), bitmapPaint);
		if (pageCount > 1) {
			// Example: pageWidth 1080 and 3 pages give a step of 360. At page 1 with offset 0.5,
			// left is 1620 + 540 = 2160 and right is 2520.
			left = (int) ((pageWidth * currentPage) + (pageWidth * pageOffset) + (pageStep * pageOffset) + (pageStep * currentPage));
			int right = left + pageStep;
			indicatorRect.set(left, pageHeight - indicatorHeight, right, pageHeight);
			canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, highlightPaint);
		}
	}

	/**
	 * Stores the current page and its scroll fraction; each call triggers a redraw.
	 */
	public void move(int position, float offset) {
		currentPage = position;
		pageOffset = offset;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pageWidth == 0 && r - l > 0) {
			pageWidth = r - l;
			pageHeight = pageWidth;
			// Only the first pager to lay out decodes the bitmap; later instances reuse the shared
			// one.
			if (PrilaviaDateApplication.getInstance().gradientBitmap == null) {
				int sampleSize;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.stay_scroll_gradient, options);
				// Example: a 2160 px resource and a 1080 px page give a sample size of 2, and the
				// matrix then scales the result to exactly the page width.
				sampleSize = options.outWidth / pageWidth;
				options.inSampleSize = sampleSize > 1 ? sampleSize : 1;
				options.inJustDecodeBounds = false;
				Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.stay_scroll_gradient, options);
				float scale = pageWidth / (float) source.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				PrilaviaDateApplication.getInstance().gradientBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
						matrix, true);
				// createBitmap can return its source unchanged, so the source is recycled only
				// when a new bitmap was made.
				if (PrilaviaDateApplication.getInstance().gradientBitmap != source) {
					source.recycle();
				}
			}
		}
	}

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			// A new animator is created on every UP; its value, times 150, becomes the bar's
			// alpha.
			fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
			fadeAnimator.setInterpolator(new AccelerateInterpolator(3.0f));
			fadeAnimator.setDuration(1500);
			fadeAnimator.start();
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int alp = (int) ((Float) animation.getAnimatedValue() * 150);
					highlightPaint.setAlpha(alp);
					invalidate();
				}
			});
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Moving shows the bar at alpha 150 and stops any fade that is still running.
			highlightPaint.setAlpha(150);
			if (fadeAnimator != null)
				fadeAnimator.cancel();
			break;
		}
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	public void setSize(int pageCount) {
		this.pageCount = pageCount;
		// Integer division; pageWidth is 0 until the first layout, so calling setSize before it
		// gives a step of 0. This call also resets the bar to page 0.
		pageStep = pageWidth / pageCount;
		currentPage = 0;
		pageOffset = 0;
		invalidate();
	}
}
