/*
 * Draws a thin full-width baseline and a thicker sliding indicator along the bottom of a radio
 * group. onLayout records the size once and splits the width equally among the children. move
 * stores the selected index and a fractional offset, and dispatchDraw places the indicator from
 * them.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.prilavia.date.utils.Utils;

public class MyRadioGroup extends RadioGroup {
	private int viewWidth;
	private int itemWidth;
	private int viewHeight;
	private int indicatorThickness;
	private int lineThickness;
	private Paint activePaint;
	private Paint linePaint;
	private Rect indicatorRect;
	private int position;
	private float offset;
	private Rect lineRect;
	private Context context;

	public MyRadioGroup(Context context) {
		super(context);
		init(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setColor(Color.rgb(255, 53, 67));
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.rgb(217, 217, 217));
		indicatorRect = new Rect();
		lineRect = new Rect();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn until onLayout has measured the group.
		if (viewWidth == 0) {
			return;
		}

		// The indicator starts (position + offset) item widths from the left: itemWidth 120,
		// position 1 and offset 0.5 give 180.
		int left = (int) (offset * itemWidth + itemWidth * position);
		int right = left + itemWidth;
		indicatorRect.set(left, viewHeight - indicatorThickness, right, viewHeight);
		lineRect.set(0, viewHeight - lineThickness, viewWidth, viewHeight);
		canvas.drawRect(lineRect, linePaint);
		canvas.drawRect(indicatorRect, activePaint);
	}

	public void move(int position, float offset) {
		this.position = position;
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (viewWidth == 0 && right - left > 0) {
			viewHeight = bottom - top;
			viewWidth = right - left;
			int itemCount = getChildCount();
			// Integer division makes each slot floor(width / child count), so any leftover pixels
			// stay at the right.
			itemWidth = viewWidth / itemCount;
			indicatorThickness = Utils.dip2px(context, 1.5f);
			lineThickness = Utils.dip2px(context, 0.5f);
		}
	}
}
