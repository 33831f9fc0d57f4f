/*
 * Extends ImageView to draw a white ring at its edge and, during an upload, a translucent dark
 * disc inside the ring. The disc is clipped so it covers only the part below the progress level.
 * startUpload sets progress to 0, covering the whole disc, and setProgress moves the level down as
 * the value rises. At the default of 1 or above, no mask is drawn.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilavia.date.utils.Utils;

public class UploadHeadView extends ImageView {

	private Paint ringPaint;
	private Paint maskPaint;
	private Rect clipRect;
	/**
	 * Fraction of the upload done; the covered part of the disc shrinks from the top as it rises.
	 */
	private float progress;

	private int strokeWidth;
	private int center;
	private Path clipPath;
	private int innerRadius;
	private int outterRadius;
	private int circleWidth;
	private int size;

	public UploadHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public UploadHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UploadHeadView(Context context) {
		super(context);
		initView(context);
	}

	{
		progress = 1;
	}

	private void initView(Context context) {
		strokeWidth = Utils.dip2px(context, 1.5f);
		clipPath = new Path();

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.argb(102, 0, 0, 0));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		canvas.drawCircle(center, center, outterRadius - strokeWidth / 2 + 1, ringPaint);

		// Example: circleWidth 96 and progress 0.25 give currentTop 24, so the mask covers the
		// disc from y = 24 + strokeWidth downward.
		int currentTop = (int) (progress * circleWidth);
		if (currentTop < circleWidth) {
			clipRect.top = currentTop + strokeWidth;
			canvas.save();
			canvas.clipRect(clipRect);
			canvas.drawPath(clipPath, maskPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Geometry is computed once on the first layout with nonzero width. center is used for
		// both axes, so the view must be square.
		if (size == 0 && r - l > 0) {
			size = r - l;
			center = size / 2;
			this.outterRadius = size / 2;
			// The inner disc and the clip rect sit inside the ring, inset by the stroke width on
			// every side.
			circleWidth = size - 2 * strokeWidth;
			innerRadius = circleWidth / 2;
			clipPath.addCircle(center, center, innerRadius, Path.Direction.CW);
			clipRect = new Rect(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void startUpload() {
		progress = 0;
		invalidate();
	}
}
