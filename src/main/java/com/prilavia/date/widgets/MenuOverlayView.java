/*
 * Draws a small red notice dot over the first child of its parent RelativeLayout. showNewMsgNotice
 * and clearNewMsgNotice only set a flag and invalidate. The next onDraw reads the parent's first
 * child for its measured width and height, gives the second child that height, and draws the dot
 * only while the flag is set. When the measure spec is not exact, measuring also copies the first
 * sibling's size. So the view must sit in a RelativeLayout that has at least one child before it.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.prilavia.date.DeviceInfo;

/**
 * 自定义视图：显示新消息提示点。
 * drawDot：新消息提示点方法。
 *
 */
public class MenuOverlayView extends View {

	private double scaled = 1;
	
	/**
	 * Set by showNewMsgNotice and cleared by clearNewMsgNotice; onDraw draws the dot only while it
	 * is true.
	 */
	private boolean hasNewFlag;
	
	private int dotAndNumberLeft = 10;
	
	/**
	 * Refreshed on every onDraw from the parent's first child before drawDot reads it, so the dot
	 * follows that child's current width.
	 */
	private int child0Width;
	
	public MenuOverlayView(Context context, AttributeSet set) {
		super(context, set);
		
	}
	
	public MenuOverlayView(Context context) {
		super(context);
	}
	
	/**
	 * Uses only cx; the dot's top always touches the view's top edge because cy is fixed at the
	 * radius. Example: density 2, child0Width 100, cx 50 gives radius 6 and x = 18 + 50 + 50 - 6 =
	 * 112. Note that child0Width / 2 is integer division.
	 */
	private void drawDot(Canvas canvas, float cx, float cy) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setAntiAlias(true);
		float density = DeviceInfo.getInstances().getDensity();
		float radius = 3 * density;
		canvas.drawCircle(density * 9 + (child0Width / 2 + cx - radius), radius, radius, paint);
	}
	
	private void init() {
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		// Example: a scaledDensity of 3.0 gives scaled 2.0, so dotAndNumberLeft goes from 10 to
		// 20; a non-positive value keeps scale 1.
		scaled = fontScale > 0 ? fontScale / 1.5 : 1;
		dotAndNumberLeft = (int) (dotAndNumberLeft * scaled);
	}
	
	/**
	 * An EXACTLY spec wins. Otherwise the parent's first child's measured height is used, capped
	 * by the spec size under AT_MOST, or taken as is under UNSPECIFIED. The cast throws if the
	 * parent is not a RelativeLayout.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0; 
		int specMode = View.MeasureSpec.getMode(measureSpec); 
		int specSize = View.MeasureSpec.getSize(measureSpec); 
		if (specMode == View.MeasureSpec.EXACTLY) { 
			result = specSize; 
		} else { 
			// 设置wrap_content的默认大小 
			RelativeLayout parent = (RelativeLayout) getParent();
			View firstChild = parent.getChildAt(0);
			int height = 0; 
			if (firstChild != null) {
				height = firstChild.getMeasuredHeight();
			}
			result = height;
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(height, specSize); 
			}
		} 
		return result; 
	}
	
	/**
	 * Same rule as measureHeight, applied to the first sibling's measured width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0; 
		int specMode = View.MeasureSpec.getMode(measureSpec); 
		int specSize = View.MeasureSpec.getSize(measureSpec); 
		if (specMode == View.MeasureSpec.EXACTLY) { 
			result = specSize; 
		} else { 
			// 设置wrap_content的默认大小 
			RelativeLayout parent = (RelativeLayout) getParent();
			View firstChild = parent.getChildAt(0);
			int width = 0; 
			if (firstChild != null) {
				width = firstChild.getMeasuredWidth();
			}
			result = width;
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(width, specSize); 
			}
		} 
		return result; 
	}
	
	/**
	 * 消除新消息显示提醒。
	 */
	public void clearNewMsgNotice() {
		hasNewFlag = false;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getLeft();
		int top = getTop();
		int right = getRight();
		int bottom = getBottom();
		ViewParent parent = getParent();
		if (parent != null) {
			RelativeLayout parentLayout = (RelativeLayout) parent;
			View child0 = parentLayout.getChildAt(0);
			if (child0 != null) {
				int h = child0.getMeasuredHeight();
				child0Width = child0.getMeasuredWidth();
				// A zero height keeps the view's own bottom, so the dot's cx is still based on
				// this view's width.
				if (h > 0) {
					bottom = h;
				}
				View child1 = parentLayout.getChildAt(1);
				// The second child is re-laid out on each draw at full width and the first child's
				// height.
				if (child1 != null) {
					RelativeLayout.LayoutParams lpN = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
					lpN.addRule(RelativeLayout.CENTER_IN_PARENT);
					lpN = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
					child1.setLayoutParams(lpN);
				}
			}
		}
		if (hasNewFlag) drawDot(canvas, (right - left) / 2, (bottom - top) / 2);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		setMeasuredDimension(measureWidth(widthMeasureSpec),
		measureHeight(heightMeasureSpec));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * 激发新提示消息。
	 */
	public void showNewMsgNotice() {
		hasNewFlag = true;
		invalidate();
	}

}
