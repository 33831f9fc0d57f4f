/*
 * Draws a circular progress band: a faint full copy of match_progress_bg, the part of it swept
 * clockwise from twelve o'clock up to the current fraction, and a white disc over the middle.
 * onLayout scales the background and builds progressBitmap once per attach, then draws the stored
 * progress. drawProgress repaints progressBitmap and invalidates. startProgress drives
 * drawProgress from a ValueAnimator and passes each value to a ProgressListener.
 * onDetachedFromWindow recycles both bitmaps and resets viewSize so the next layout builds them
 * again.
 */
package com.prilavia.date.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilavia.date.R;

public class PreferredMatchProgressView extends FrameLayout {
	private int viewSize;
	/**
	 * Set together with center to viewSize/2.
	 */
	private float radius;
	private float innerRadius;
	private float center;
	private Bitmap backgroundBitmap;
	private Bitmap progressBitmap;
	private Canvas progressCanvas;
	private Paint whitePaint;
	private Paint translucentPaint;
	private Paint clearPaint;
	private Path arcPath;
	/**
	 * The fraction from 0 to 1 that onLayout draws when the bitmaps are built.
	 */
	private float progress;
	/**
	 * Blocks further startProgress calls until rest clears it.
	 */
	private boolean started;

	public PreferredMatchProgressView(Context context) {
		super(context);
		initPaints();
	}

	public PreferredMatchProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public PreferredMatchProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		translucentPaint = new Paint();
		translucentPaint.setAntiAlias(true);
		translucentPaint.setColor(Color.WHITE);
		// An alpha of 77 out of 255 is about 30% opacity for the unswept background.
		translucentPaint.setAlpha(77);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		arcPath = new Path();
	}

	private void drawProgress(float p) {
		// Before the first layout after an attach there is no canvas yet; that layout draws
		// progress.
		if (progressCanvas == null) {
			return;
		}
		// The two end values skip the path: 1 draws the whole background and 0 leaves the bitmap
		// empty.
		if (p == 1.0f) {
			progressCanvas.drawPaint(clearPaint);
			progressCanvas.drawBitmap(backgroundBitmap, 0, 0, whitePaint);
		} else if (p == 0.0f) {
			progressCanvas.drawPaint(clearPaint);
		} else {
			// -90 degrees is twelve o'clock; with y pointing down, angles grow clockwise, e.g. p
			// 0.25 ends at 0 degrees, three o'clock.
			float startAngle = -90.0f;
			float endAngle = startAngle + p * 360;
			arcPath.reset();

			RectF rectF = new RectF(0, 0, viewSize, viewSize);
			arcPath.addArc(rectF, startAngle, endAngle - startAngle);
			// Besides the arc, the path gets a closed triangle from the centre to the arc's two
			// end points; the background is then drawn only inside that clip.
			arcPath.moveTo(center, center);
			arcPath.lineTo(getPointX(startAngle), getPointY(startAngle));
			arcPath.lineTo(getPointX(endAngle), getPointY(endAngle));
			arcPath.close();

			progressCanvas.drawPaint(clearPaint);
			// The save and restore remove the clip, so the next call starts unclipped.
			int saveCount = progressCanvas.save();
			progressCanvas.clipPath(arcPath);
			progressCanvas.drawBitmap(backgroundBitmap, 0, 0, whitePaint);
			progressCanvas.restoreToCount(saveCount);
		}

		invalidate();
	}

	/**
	 * Each branch works out to radius + radius*cos(fai), a point on the circle around (radius,
	 * radius), e.g. -90 gives radius and 0 gives 2*radius. Angles above 360 return 0; drawProgress
	 * passes only -90 to 270.
	 */
	private float getPointX(float fai) {
		float point = 0;
		if (fai <= 90) {
			point = (float) (radius + radius * Math.cos((fai * Math.PI) / 180));
		} else if (fai > 90 && fai <= 180) {
			point = (float) (radius - radius * Math.cos(((180 - fai) * Math.PI) / 180));
		} else if (fai > 180 && fai <= 270) {
			point = (float) (radius - radius * Math.cos(((fai - 180) * Math.PI) / 180));
		} else if (fai > 270 && fai <= 360) {
			point = (float) (radius + radius * Math.cos(((360 - fai) * Math.PI) / 180));
		}
		return point;
	}

	/**
	 * Each branch works out to radius + radius*sin(fai), e.g. -90 gives 0, the top edge, and 90
	 * gives the bottom.
	 */
	private float getPointY(float fai) {
		float point = 0;
		if (fai <= 90) {
			point = (float) (radius + radius * Math.sin((fai * Math.PI) / 180));
		} else if (fai > 90 && fai <= 180) {
			point = (float) (radius + radius * Math.sin(((180 - fai) * Math.PI) / 180));
		} else if (fai > 180 && fai <= 270) {
			point = (float) (radius - radius * Math.sin(((fai - 180) * Math.PI) / 180));
		} else if (fai > 270 && fai <= 360) {
			point = (float) (radius - radius * Math.sin(((360 - fai) * Math.PI) / 180));
		}
		return point;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Order matters: faint background, swept part on top, then the white disc, and the
		// children last.
		canvas.drawBitmap(backgroundBitmap, 0, 0, translucentPaint);
		canvas.drawBitmap(progressBitmap, 0, 0, whitePaint);

		canvas.drawCircle(center, center, innerRadius, whitePaint);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 释放相关资源
		if ((backgroundBitmap != null) && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}

		if ((progressBitmap != null) && !progressBitmap.isRecycled()) {
			progressBitmap.recycle();
		}
		progressCanvas = null;
		viewSize = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only on the first layout with a positive width after each attach.
		if ((viewSize == 0) && (right - left > 0)) {
			viewSize = right - left;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.match_progress_bg, options);
			// E.g. a 1200 px wide image and viewSize 400 give sample size 3, a 400 px decode and a
			// scale of 1.
			int sampleSize = options.outWidth / viewSize;
			if (sampleSize <= 0) {
				sampleSize = 1;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap source = BitmapFactory.decodeResource(getResources(),
					R.drawable.match_progress_bg, options);
			int width = source.getWidth();
			float scale = ((float) viewSize) / width;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Takes a square of the decoded width from the top-left corner, so the result is
			// viewSize on each side.
			backgroundBitmap = Bitmap.createBitmap(source, 0, 0, width,
					width, matrix, true);
			if (backgroundBitmap != source) {
				source.recycle();
			}

			// E.g. viewSize 400 gives radius 200 and innerRadius 180, so a 20 px band of the ring
			// shows.
			innerRadius = viewSize * 0.9f / 2;
			radius = center = viewSize / 2.0f;

			progressBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
			progressCanvas = new Canvas(progressBitmap);
			drawProgress(progress);
		}
	}

	/**
	 * Clears the started flag and the drawn progress so startProgress can run again.
	 */
	public void rest() {
		started = false;
		progress = 0.0f;
		drawProgress(progress);
	}

	@SuppressLint("NewApi")
	public void startProgress(final float duration, final ProgressListener listener) {
		if (!started) {
			started = true;
			// duration is also the final fraction, stored so a later layout draws the target.
			progress = duration;

			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			// duration is in seconds, e.g. 0.6 runs 600 ms and ends at fraction 0.6, an arc of 216
			// degrees.
			valueAnimator.setDuration((int) (1000.0f * duration));
			AnimatorUpdateListener updateListener = new AnimatorUpdateListener() {
				@Override
				public final void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();

                    final float percent = value * duration;
                    drawProgress(percent);

                    // Called on every animator update, so listener must not be null.
                    listener.progress(percent);
				}
			};

			valueAnimator.addUpdateListener(updateListener);
			valueAnimator.start();
		}
	}

	public interface ProgressListener {
		void progress(final float p);
	}

}
