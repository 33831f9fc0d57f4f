/*
 * Draws a small filled dot beside a radio button's label while an alert is on. The dot's rectangle
 * is computed once, in the first layout with a positive width, from the label's width and font
 * height. dispatchDraw paints the dot after the normal button whenever openAlert has set the flag,
 * and closeAlert clears it.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {
	private Paint paint;
	private float dotOffset;
	private float margin;
	private RectF dotRect;
	private int viewWidth;
	private int viewHeight;
	private float textWidth;
	private float textHeight;
	private boolean alertOpen;

	public MyRadioButton(Context context) {
		super(context);
		init(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setColor(Color.rgb(255, 41, 50));
		paint.setAntiAlias(true);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in pixels: at density 2, margin is 4 and dotOffset is 8, so the dot is 2 *
		// margin = 8 px across.
		margin = density * 2;
		dotOffset = density * 4;
		dotRect = new RectF();
	}

	public void closeAlert() {
		alertOpen = false;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (alertOpen) {
			canvas.drawOval(dotRect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The viewWidth == 0 guard fixes the dot geometry at the first non-empty layout, so later
		// size or text changes do not move the dot.
		if (viewWidth == 0 && right - left > 0) {
			viewWidth = right - left;
			viewHeight = bottom - top;
			String text = getText().toString();
			float textSize = getTextSize();
			paint.setTextSize(textSize);
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				String s = String.valueOf(c);

				float[] widths = new float[1];
				paint.getTextWidths(s, widths);
				textWidth = textWidth + widths[0];
			}
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			textHeight = fontMetrics.descent - fontMetrics.ascent;

			// Puts the dot dotOffset past the right edge of a label centred in the view: viewWidth
			// 200, textWidth 60 and dotOffset 8 give 60 + 70 + 8 = 138.
			float dotLeft = textWidth + (viewWidth - textWidth) / 2 + dotOffset;
			// dotTop is 2 * margin above the top of the vertically centred text, so the dot's
			// bottom edge lies on that line.
			float dotTop = (viewHeight - textHeight) / 2 - margin * 2;
			float dotRight = dotLeft + margin * 2;
			float dotBottom = dotTop + margin * 2;
			dotRect.set(dotLeft, dotTop, dotRight, dotBottom);
		}
	}

	public void openAlert() {
		alertOpen = true;
		invalidate();
	}
}
