package com.prilavia.date.view.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * CropImageView moved by one finger, zoomed by a pinch and turned by two fingers, each when
 * enabled. Lifting the last finger brings the image back over the crop rectangle.
 */
public class GestureCropImageView extends CropImageView {

	private ScaleGestureDetector scaleDetector;
	private boolean scaleEnabled = true;
	private boolean rotateEnabled = true;
	private float lastX, lastY;
	private float lastAngle;

	public GestureCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getCurrentScale();
				if (scale * factor > maxScale) {
					factor = maxScale / scale;
				}
				postScale(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setScaleEnabled(boolean scaleEnabled) {
		this.scaleEnabled = scaleEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleEnabled) {
			scaleDetector.onTouchEvent(event);
		}
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelAllAnimations();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastAngle = angle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			postTranslate(x - lastX, y - lastY);
			if (rotateEnabled && count > 1) {
				float angle = angle(event);
				postRotate(angle - lastAngle, x, y);
				lastAngle = angle;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			wrapCropBounds();
			break;
		default:
			break;
		}
		// The focus moves when a finger is added or lifted; start the next move from there.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			count--;
			x = 0;
			y = 0;
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (i != event.getActionIndex()) {
					x += event.getX(i) / count;
					y += event.getY(i) / count;
				}
			}
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** Angle in degrees of the line from the first to the second finger. */
	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
