/*
 * Shifts its content up by a reduced amount as a scroll position arrives through onScroll, darkens
 * it with a black overlay that grows with that position, and draws a shared gradient bitmap along
 * its bottom edge. The first onLayout with a nonzero width fixes the geometry that onScroll reads
 * and creates the gradient, so both onScroll and dispatchDraw depend on a layout having happened
 * first. Once the position reaches the full range, both listeners are told to show; below it they
 * are told to hide.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;

public class MyUserTopView extends FrameLayout implements MyUserScrollView.ScrollListener {

	private UploadListener uploadListener;
	private StayListener stayListener;
	private int viewWidth;
	private int viewHeight;
	private float scrollRatio;
	private int scrollRange;
	private int maxScrollY;
	private int stayDistance;
	private int overlayAlpha;
	private Paint paint = new Paint();

	public MyUserTopView(Context context) {
		super(context);
	}

	public MyUserTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyUserTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The overlay darkens the children with an alpha of 0 to 180 from onScroll. The gradient
		// drawn after it relies on onLayout having created gradientBitmap.
		canvas.drawARGB(overlayAlpha, 0, 0, 0);
		// 留住活动渐变
		canvas.drawBitmap(PrilaviaDateApplication.getInstance().gradientBitmap, 0, viewHeight - PrilaviaDateApplication.getInstance().gradientBitmap.getHeight(), paint);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only once, on the first layout that has a width, so later size changes keep the
		// first values. The first child of the first child is taken as the stay view, and its
		// height counts only when it is visible.
		if (viewWidth == 0 && right - left > 0) {
			ViewGroup contentContainer = (ViewGroup) this.getChildAt(0);
			View stayView = contentContainer.getChildAt(0);
			int stayViewHeight = 0;
			if (stayView.getVisibility() == VISIBLE) {
				stayViewHeight = stayView.getMeasuredHeight();
			}
			viewWidth = right - left;
			viewHeight = bottom - top;
			// Example: width 1000, height 1200 and a visible stay view 100 high give stayDistance
			// 100 + 400 = 500, scrollRange 700, scrollRatio about 0.583 and maxScrollY 408.
			stayDistance = stayViewHeight + viewWidth * 2 / 5;
			scrollRange = viewHeight - stayDistance;
			scrollRatio = (float) scrollRange / viewHeight;
			maxScrollY = (int) (scrollRange * scrollRatio);

			// 初始化 gradientBitmap
			if (PrilaviaDateApplication.getInstance().gradientBitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.stay_scroll_gradient, options);
				// The bounds-only pass gives the source width. For example, 2160 wide into a 1000
				// wide view gives 2, and any source under twice the view width decodes at full
				// size.
				int sampleSize = options.outWidth / viewWidth;
				options.inSampleSize = sampleSize <= 1 ? 1 : sampleSize;
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stay_scroll_gradient, options);

				float scale = (float) viewWidth / bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				// 按视图宽度缩放
				PrilaviaDateApplication.getInstance().gradientBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can hand back its source when nothing changes, so the decoded
				// bitmap is recycled only when it is a separate object.
				if (PrilaviaDateApplication.getInstance().gradientBitmap != bitmap) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	public void onScroll(int y) {
		if (y <= 0) {
			scrollTo(0, 0);
			overlayAlpha = 0;
			if (uploadListener != null) {
				uploadListener.show(false);
			}
			if (stayListener != null) {
				stayListener.show(false);
			}
		} else if (y < scrollRange) {
			// Content moves slower than the scroll. With the numbers from onLayout, y = 350
			// scrolls by 204 and sets the overlay alpha to 90.
			scrollTo(0, (int) (scrollRatio * y));
			overlayAlpha = 180 * y / scrollRange;
			if (uploadListener != null) {
				uploadListener.show(false);
			}
			if (stayListener != null) {
				stayListener.show(false);
			}
		} else if (y >= scrollRange) {
			scrollTo(0, maxScrollY);
			overlayAlpha = 180;
			if (uploadListener != null) {
				uploadListener.show(true);
			}
			if (stayListener != null) {
				stayListener.show(true);
			}
		}
		invalidate();
	}

	public interface UploadListener {
		void show(boolean show);
	}

	public interface StayListener {
		void show(boolean show);
	}

	public void setOnShowStayListener(StayListener listener) {
		this.stayListener = listener;
	}

	public void setOnShowUploadListener(UploadListener listener) {
		this.uploadListener = listener;
	}

	public void setStayDistance(int stayDistance) {
		this.stayDistance = stayDistance;
	}
}
