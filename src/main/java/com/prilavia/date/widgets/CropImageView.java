package com.prilavia.date.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap at its own size, centred, with a crop frame over it that the user can move
 * (drag inside it) and resize (drag its bottom-right corner), keeping the aspect ratio when it is
 * fixed. The frame stays inside the visible bitmap and is never narrower than the min crop size
 * (unless the bitmap is). Both rectangles are reported in view pixels, so the frame's offset from
 * the bitmap's left / top is its offset in the bitmap.
 */
public class CropImageView extends ImageView {

	/** Told where the bitmap lies and where the crop frame lies, in view pixels. */
	public interface OnLayoutListener {
		void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);

		void onHighLightViewPositionChanged(int left, int top, int right, int bottom);
	}

	/** Touches this close to the frame's bottom-right corner resize it. */
	private static final int CORNER_SIZE = 48;

	private final Rect imageRect = new Rect();
	/** The part of the bitmap inside the view: the frame stays in it. */
	private final Rect bounds = new Rect();
	private final Rect frame = new Rect();
	private final Paint framePaint = new Paint();
	private OnLayoutListener onLayoutListener;
	private float aspectRatio = 1;
	private boolean fixedAspectRatio;
	private int minCropSize;
	private boolean touchAble;
	private boolean resizing;
	private int lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	/** ratio is width / height; fixed keeps it while resizing. */
	public void setAspectRatio(float ratio, boolean fixed) {
		this.aspectRatio = ratio;
		this.fixedAspectRatio = fixed;
	}

	public void setMinCropSize(int minCropSize) {
		this.minCropSize = minCropSize;
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	/** Shows a new bitmap; the frame is kept inside it. */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		layoutImage(false);
	}

	/**
	 * Shows a new bitmap; reset puts a new frame in its centre. The matrix is not applied: the
	 * bitmap is always shown at its own size (callers pass null).
	 */
	public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix) {
		super.setImageBitmap(bitmap);
		layoutImage(reset);
	}

	/** Drops the bitmap. */
	public void clear() {
		super.setImageBitmap(null);
		imageRect.setEmpty();
		bounds.setEmpty();
		frame.setEmpty();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage(false);
	}

	/** Works out where the bitmap is drawn and puts the frame inside it. */
	private void layoutImage(boolean resetFrame) {
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		int w = getDrawable().getIntrinsicWidth();
		int h = getDrawable().getIntrinsicHeight();
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		imageRect.set(left, top, left + w, top + h);
		bounds.set(imageRect);
		bounds.intersect(0, 0, getWidth(), getHeight());
		if (onLayoutListener != null) {
			onLayoutListener.onLayoutChanged(true, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
		}
		if (resetFrame || frame.isEmpty()) {
			int fw = Math.min(bounds.width(), (int) (bounds.height() * aspectRatio)) * 4 / 5;
			int fh = (int) (fw / aspectRatio);
			frame.set(bounds.centerX() - fw / 2, bounds.centerY() - fh / 2, bounds.centerX() - fw / 2 + fw,
					bounds.centerY() - fh / 2 + fh);
		}
		placeFrame(frame.left, frame.top, frame.width(), frame.height());
	}

	/**
	 * Sets the frame, shrunk to fit the bitmap (keeping the ratio when fixed) and moved inside it,
	 * redraws and reports it.
	 */
	private void placeFrame(int left, int top, int width, int height) {
		width = Math.max(minCropSize, width);
		if (fixedAspectRatio) {
			height = (int) (width / aspectRatio);
		} else {
			height = Math.max(1, height);
		}
		if (width > bounds.width()) {
			width = bounds.width();
			if (fixedAspectRatio) {
				height = (int) (width / aspectRatio);
			}
		}
		if (height > bounds.height()) {
			height = bounds.height();
			if (fixedAspectRatio) {
				width = (int) (height * aspectRatio);
			}
		}
		left = Math.max(bounds.left, Math.min(left, bounds.right - width));
		top = Math.max(bounds.top, Math.min(top, bounds.bottom - height));
		frame.set(left, top, left + width, top + height);
		invalidate();
		if (onLayoutListener != null) {
			onLayoutListener.onHighLightViewPositionChanged(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchAble || frame.isEmpty()) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resizing = Math.abs(x - frame.right) < CORNER_SIZE && Math.abs(y - frame.bottom) < CORNER_SIZE;
			if (!resizing && !frame.contains(x, y)) {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (resizing) {
				placeFrame(frame.left, frame.top, frame.width() + x - lastX, frame.height() + y - lastY);
			} else {
				placeFrame(frame.left + x - lastX, frame.top + y - lastY, frame.width(), frame.height());
			}
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame.isEmpty()) {
			return;
		}
		canvas.save();
		canvas.clipRect(frame, Region.Op.DIFFERENCE);
		canvas.drawColor(0x88000000);
		canvas.restore();
		canvas.drawRect(frame, framePaint);
	}
}
