/*
 * Shows a looping frame animation as a loading cover. The first layout with a positive width
 * decodes the frames, or reuses them, and starts a RefreshAnimation whose callback paints the next
 * frame into frameBitmap and invalidates the view. dispatchDraw copies frameBitmap over the
 * children while loadState is true, centred horizontally by the layout width and vertically by the
 * height given to setHeight.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.pullrefresh.view.RefreshAnimation;
import com.prilavia.date.pullrefresh.view.RefreshAnimation.NextRefreshListener;

import java.util.List;

/**
 * Plays six loading frames centred over a white fill while loadState is true. The decoded frames
 * are shared through the application's loadingFrames.
 */
public class PreferredMatchInfoView extends FrameLayout {
	private int viewWidth;
	private int viewHeight;
	private int frameWidth;
	private int frameHeight;//bitmap Height
	private Bitmap frameBitmap;
	/**
	 * The same list object as the application's loadingFrames, so filling it here fills the cache
	 * for every instance.
	 */
	List<Bitmap> frames;
	Canvas frameCanvas;
	Paint framePaint;
	Paint clearPaint;
	private boolean loadState = true;
	/**
	 * Counts callbacks; the frame shown is this value mod the frame count.
	 */
	int frameIndex;

	public PreferredMatchInfoView(Context context) {
		super(context);
	}

	public PreferredMatchInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public PreferredMatchInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Decodes with the given sample size and scales with the matrix; the intermediate is recycled
	 * only when createBitmap returned a new bitmap.
	 */
	private Bitmap decodeFrame(BitmapFactory.Options options, Matrix matrix, int resId) {
		Bitmap decoded = BitmapFactory.decodeResource(getResources(), resId, options);
		Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
				decoded.getHeight(), matrix, true);
		if (scaled != decoded) {
			decoded.recycle();
		}

		return scaled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after super, so the frame covers the children. With viewWidth 720, frameWidth 120,
		// viewHeight 400 and frameHeight 120 it lands at (300, 140); if setHeight was never
		// called, viewHeight is 0.
		super.dispatchDraw(canvas);
		if (loadState) {
			canvas.drawColor(Color.WHITE);

			canvas.drawBitmap(frameBitmap, (viewWidth - frameWidth) / 2,
					(viewHeight - frameHeight) / 2, framePaint);
		}
	}

	public boolean getLoadState() {
		return loadState;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (right - left > 0) {
			// viewWidth is set only here, so the setup runs once, on the first layout with a
			// positive width.
			if (viewWidth == 0) {
				BitmapFactory.Options options = null;
				viewWidth = right - left;

				framePaint = new Paint();

				clearPaint = new Paint();
				clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

				frameWidth = viewWidth / 6;
				PrilaviaDateApplication application = PrilaviaDateApplication.getInstance();

				// Locking the shared list lets one view decode while another waits; the waiting
				// view then finds the list already filled.
				synchronized (application.loadingFrames) {
					// 初始化帧列表
					frames = PrilaviaDateApplication.getInstance().loadingFrames;

					if (frames.size() == 0) {
						options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(getResources(),
								R.drawable.load1, options);
						// E.g. load1 500 px wide and frameWidth 120 give sample size 4, a 125 px
						// decode and a scale of 0.96.
						int sampleSize = options.outWidth / frameWidth;
						if (sampleSize <= 0) {
							sampleSize = 1;
						}
						options.inJustDecodeBounds = false;
						options.inSampleSize = sampleSize;

						Bitmap decoded = BitmapFactory.decodeResource(
								getResources(), R.drawable.load1, options);
						int width = decoded.getWidth();
						float scale = ((float) frameWidth) / width;
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0,
								decoded.getWidth(), decoded.getHeight(), matrix, true);
						if (scaled != decoded) {
							decoded.recycle();
						}

						// scaled supplies the frame height and the first frame shown. The list entries
						// are decoded separately.
						frameHeight = scaled.getHeight();
						// Every frame reuses load1's sample size and matrix, so each is scaled by
						// load1's ratio.
						frames.add(decodeFrame(options, matrix, R.drawable.load1));
						frames.add(decodeFrame(options, matrix, R.drawable.load2));
						frames.add(decodeFrame(options, matrix, R.drawable.load3));
						frames.add(decodeFrame(options, matrix, R.drawable.load4));
						frames.add(decodeFrame(options, matrix, R.drawable.load5));
						frames.add(decodeFrame(options, matrix, R.drawable.load6));
						
						frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_4444);
						frameCanvas = new Canvas(frameBitmap);
						frameCanvas.drawBitmap(scaled, 0, 0, framePaint);
					} else {
						Bitmap firstFrame = frames.get(0);
						// frameWidth is replaced by the cached frame's width, since the cached
						// frames were sized for the view that first decoded them.
						frameWidth = firstFrame.getWidth();
						frameHeight = firstFrame.getHeight();
						frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_4444);
						frameCanvas = new Canvas(frameBitmap);

						frameCanvas.drawBitmap(firstFrame, 0, 0, framePaint);
					}
				}

				frameIndex = 0;

				// Captured once, so each callback takes its index mod this count.
				final int frameCount = frames.size();
				startAnimation(new RefreshAnimation(new NextRefreshListener() {
					@Override
					public final void nextRefresh() {
						// E.g. frameIndex 7 with 6 frames gives index 1, the load2 frame.
						int index = frameIndex % frameCount;
						frameCanvas.drawPaint(clearPaint);
						frameCanvas.drawBitmap(frames.get(index), 0, 0,
								framePaint);

						invalidate();
						frameIndex++;
					}
				}));
			}
		}
	}

	public void setHeight(int height) {
		viewHeight = height;
	}

	/**
	 * This does not invalidate, so the change shows at the next draw, such as the one the
	 * animation callback requests.
	 */
	public void setLoadState(boolean loadState) {
		this.loadState = loadState;
	}

}
