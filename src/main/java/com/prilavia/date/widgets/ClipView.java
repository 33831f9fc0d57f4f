/*
 * Draws a translucent dark overlay over the crop screen with a clear window centred in the view.
 * In circle mode the window is a circle of diameter mClipViewWidth. Otherwise it is a
 * mClipViewWidth by mClipViewHeight rectangle, or a square a third of the view height when either
 * size is not positive, with a white outline on top. The mode and sizes are copied from
 * CropActivity's static fields when the view is constructed, so later changes to those fields do
 * not reach an existing view. removeShadow turns the overlay off for later draws.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.activity.CropActivity;

/**
 * 头像截取框，该View覆盖在截取图片层的上方
 */
public class ClipView extends View {

	/**
	 * 是否去掉阴影
	 */
	private boolean removeShadow;
	/**
	 * 是否圆形模式
	 */
	public boolean cricle = CropActivity.circleMode;
	/**
	 * 矩形模式的宽度
	 */
	private float mClipViewWidth = CropActivity.cropWidth;
	/**
	 * 矩形模式的高度
	 */
	private float mClipViewHeight = CropActivity.cropHeight;

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor starts with the shadow shown and the view not clickable.
		this.removeShadow = false;
		setClickable(false);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.removeShadow = false;
		setClickable(false);
	}

	public ClipView(Context context) {
		super(context);
		this.removeShadow = false;
		setClickable(false);
	}

	/**
	 * 绘制圆形截取框外的阴影
	 * 
	 * @param canvas
	 * @param height
	 * @param paint
	 */
	private void drawCricle(Canvas canvas, int height, Paint paint) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		float radius = mClipViewWidth / 2;
		// The path traces the view's border from the origin where a new Path begins, then adds the
		// circle. EVEN_ODD fill shades only the area inside the border and outside the circle. For
		// a 720 by 1200 view and width 600, the clear circle is centred at (360, 600) with radius
		// 300.
		Path mPath = new Path();
		mPath.lineTo(getWidth(), 0);
		mPath.lineTo(getWidth(), getHeight());
		mPath.lineTo(0, getHeight());
		mPath.lineTo(0, 0);
		mPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
		mPath.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(mPath, paint);
	}

	/**
	 * 未指定截取尺寸时的默认矩形截取框阴影
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 * @param paint
	 */
	private void drawDefaultRect(Canvas canvas, int width, int height, Paint paint) {
		// Splits the height into thirds, leaving a centred hole height/3 square. For example, width 720
		// and height 1200 give shaded bands 0-400 and 800-1200, and side bars 0-160 and 560-720.
		canvas.drawRect(0, 0, width, height / 3, paint);
		// left,top,right,bottom
		canvas.drawRect(0, height / 3, ((width - height / 3) / 2), ((2 * height) / 3), paint);
		// 左右下的布局
		canvas.drawRect((height / 3 + width) / 2, height / 3, width, ((2 * height) / 3), paint);
		canvas.drawRect(0, ((2 * height) / 3), width, height, paint);

	}

	/**
	 * 绘制一个线框
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawFrame(Canvas canvas, int width, int height) {
		Paint p = new Paint();
		p.setTextSize(22);
		p.setColor(Color.WHITE);
		// Draws the four sides of the crop rectangle, with the right side one pixel left of where
		// the right shaded band begins. For a 720 by 1200 view and a 600 by 600 crop, the corners
		// are (60, 300) and (660, 900).
		canvas.drawLine((width - mClipViewWidth) / 2, (height - mClipViewHeight) / 2, (width + mClipViewWidth) / 2, (height - mClipViewHeight) / 2, p);

		canvas.drawLine((width - mClipViewWidth) / 2, (height - mClipViewHeight) / 2, (width - mClipViewWidth) / 2, (height + mClipViewHeight) / 2, p);

		canvas.drawLine((width + mClipViewWidth) / 2 - 1, (height - mClipViewHeight) / 2, (width + mClipViewWidth) / 2 - 1, (height + mClipViewHeight) / 2, p);

		canvas.drawLine((width - mClipViewWidth) / 2, (height + mClipViewHeight) / 2, (width + mClipViewWidth) / 2, (height + mClipViewHeight) / 2, p);

	}

	/**
	 * 截取框窗口上下左右四个模块的布局
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 * @param paint
	 */
	private void drawPrescribedRect(Canvas canvas, int width, int height, Paint paint) {
		// The top and bottom bands span the full width, and the side bands fill only the window's
		// rows. With the sizes above, the top band is 0-300, the bottom 900-1200, and the sides
		// 0-60 and 660-720.
		canvas.drawRect(0, 0, width, (height - mClipViewHeight) / 2, paint);
		canvas.drawRect(0, (height - mClipViewHeight) / 2, (width - mClipViewWidth) / 2, (height + mClipViewHeight) / 2, paint);
		canvas.drawRect((width + mClipViewWidth) / 2, (height - mClipViewHeight) / 2, width, (height + mClipViewHeight) / 2, paint);
		canvas.drawRect(0, (height + mClipViewHeight) / 2, width, height, paint);
	}

	private void drawRect(Canvas canvas, int width, int height, Paint paint) {
		// A size of zero or below in either direction selects the height-based default window.
		if (mClipViewWidth <= 0 || mClipViewHeight <= 0) {

			drawDefaultRect(canvas, width, height, paint);
		} else {
			// 绘制一个矩形框
			drawPrescribedRect(canvas, width, height, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Once removeShadow has run, nothing is drawn beyond the base View drawing.
		if (!removeShadow) {

			int width = getWidth();
			int height = getHeight();
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			// 选择截取框的颜色
			p.setColor(0xaa000000);
			if (!cricle) {
				// 绘制矩形框
				drawRect(canvas, width, height, p);
				drawFrame(canvas, width, height);
			} else {
				drawCricle(canvas, height, p);

			}

		}
	}

	/**
	 * 去掉空间上的阴影
	 */
	public void removeShadow() {
		// Only the constructors set the flag to false, so the shadow stays off for this view;
		// invalidate redraws it without the overlay.
		this.removeShadow = true;
		invalidate();
	}
}
