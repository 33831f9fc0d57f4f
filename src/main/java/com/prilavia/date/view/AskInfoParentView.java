/*
 * A FrameLayout that, while loadStaet is true, paints white over its children with a looping
 * loading animation centered on it. On its first layout with a positive width it sizes each frame
 * to one sixth of that width. It decodes the frames once into a list shared through the
 * application object and draws the current one into a private frame bitmap. A RefreshAnimation
 * callback then clears that bitmap, draws the next frame and invalidates. Height is never taken
 * from layout; it comes only from setHeight.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.pullrefresh.view.RefreshAnimation;

import java.util.List;

/**
 * 带动画的Loading View
 */
public class AskInfoParentView extends FrameLayout {
	private int cellWidth;
	private int cellHeight;
	private Bitmap frame;
	int frameIndex;
	Canvas canvas;
	Paint paint;
	Paint clearPaint;
	private int width;
	private int height;
	List<Bitmap> frames;
	private boolean loadStaet = true;

	public AskInfoParentView(Context context) {
		super(context);
	}

	public AskInfoParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AskInfoParentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Decodes rid with the sampling options, then scales it by matrix; the intermediate bitmap is
	 * recycled only when createBitmap returned a different instance.
	 */
	private Bitmap decodeScaledResource(Options options, Matrix matrix, int rid) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), rid, options), nbm = Bitmap
				.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
						true);
		if (nbm != bm) {
			bm.recycle();
		}
		return nbm;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// When false, only the children are drawn.
		if (loadStaet) {
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(frame, (width - cellWidth) / 2,
					(height - cellHeight) / 2, paint);
		}

	}

	public boolean getLoadStaet() {
		return loadStaet;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The width == 0 guard makes this setup run once, on the first layout with a positive
		// width.
		if (r - l > 0 && width == 0) {
			width = r - l;
			paint = new Paint();
			clearPaint = new Paint();
			// The CLEAR mode lets nextRefresh wipe the frame bitmap to transparent before drawing
			// the next image.
			PorterDuffXfermode m = new PorterDuffXfermode(Mode.CLEAR);
			clearPaint.setXfermode(m);
			cellWidth = width / 6;
			// Synchronizing on the shared list keeps two views from filling it at once.
			synchronized (PrilaviaDateApplication.getInstance().loadingFrames) {
				// 缓存起来，所有的都可以应用了
				frames = PrilaviaDateApplication.getInstance().loadingFrames;
				// Only the first view to lay out decodes; later views reuse the shared bitmaps and
				// take cellHeight from the first one.
				if (frames.size() == 0) {
					Options options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							R.drawable.load1, options);
					// Example: a 600-px drawable and a 100-px cell give 6; when the drawable is
					// narrower than the cell the quotient is 0 and is clamped to 1.
					int sampleSize = options.outWidth / cellWidth;
					sampleSize = sampleSize <= 0 ? 1 : sampleSize;
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.load1, options);
					// Maps the sampled width exactly onto cellWidth; the same options and matrix
					// are reused for all six drawables.
					float scale = (float) cellWidth / bm.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);

					Bitmap nbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrix, true);
					if (nbm != bm) {
						bm.recycle();
					}
					cellHeight = nbm.getHeight();
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load1));
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load2));
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load3));
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load4));
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load5));
					frames.add(decodeScaledResource(options, matrix,
							R.drawable.load6));
					// The frame bitmap is the single surface dispatchDraw paints; canvas draws
					// into it.
					frame = Bitmap.createBitmap(cellWidth, cellHeight,
							Bitmap.Config.ARGB_4444);
					canvas = new Canvas(frame);
					// Primes the frame with the first image so something shows before the first
					// animation tick.
					canvas.drawBitmap(nbm, 0, 0, paint);
				} else {
					Bitmap bm = frames.get(0);
					cellHeight = bm.getHeight();
					frame = Bitmap.createBitmap(cellWidth, cellHeight,
							Bitmap.Config.ARGB_4444);
					canvas = new Canvas(frame);
					canvas.drawBitmap(bm, 0, 0, paint);
				}
			}
			frameIndex = 0;
			final int size = frames.size();
			startAnimation(new RefreshAnimation(new RefreshAnimation.NextRefreshListener() {
				@Override
				public void nextRefresh() {
					// Cycles through the frames; with six frames, frameIndex 7 shows index 1.
					int index = frameIndex % size;
					canvas.drawPaint(clearPaint);
					canvas.drawBitmap(frames.get(index), 0, 0, paint);
					// Triggers dispatchDraw to paint the updated frame.
					invalidate();
					frameIndex++;
				}
			}));
		}
	}

	/**
	 * The only source of height, which dispatchDraw uses to center the frame vertically.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setLoadStaet(boolean loadStaet) {
		this.loadStaet = loadStaet;
	}
}
