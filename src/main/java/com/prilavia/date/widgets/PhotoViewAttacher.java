package com.prilavia.date.widgets;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinching zooms it between 1
 * and MAX_SCALE times about the fingers, dragging pans a zoomed picture without leaving a gap at
 * its edges, and a tap clicks the view. While the picture is not zoomed, a parent such as a
 * ViewPager still gets sideways swipes. A new picture starts unzoomed.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	/** Fits the picture into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan on top of the fit. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private Drawable drawable;
	private int viewWidth;
	private int viewHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				PhotoViewAttacher.this.imageView.performClick();
				return true;
			}
		});
	}

	/** Zooms to scale times the fitted size about the view's centre; 1 shows the whole picture. */
	public void setScale(float scale) {
		zoomMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		apply();
	}

	private float getScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScale() > 1.01f);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onPreDraw() {
		Drawable current = imageView.getDrawable();
		if (current != drawable || imageView.getWidth() != viewWidth || imageView.getHeight() != viewHeight) {
			if (current != drawable) {
				zoomMatrix.reset();
			}
			drawable = current;
			viewWidth = imageView.getWidth();
			viewHeight = imageView.getHeight();
			if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
						new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
			}
			apply();
		}
		return true;
	}

	/** Keeps the picture centred or edge to edge, and shows it with the current zoom. */
	private void apply() {
		Drawable current = imageView.getDrawable();
		if (current == null || current.getIntrinsicWidth() <= 0 || current.getIntrinsicHeight() <= 0) {
			return;
		}
		if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		RectF rect = new RectF(0, 0, current.getIntrinsicWidth(), current.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		drawMatrix.mapRect(rect);
		float dx = edgeCorrection(rect.left, rect.right, imageView.getWidth());
		float dy = edgeCorrection(rect.top, rect.bottom, imageView.getHeight());
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(drawMatrix);
	}

	/** The shift that centres a span smaller than the view, or closes a gap at either edge. */
	private static float edgeCorrection(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
