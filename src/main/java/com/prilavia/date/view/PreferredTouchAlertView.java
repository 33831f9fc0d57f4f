/*
 * Shows a one-time swipe hint: an arrow bitmap drawn over the children whose x moves left as an
 * AccelerateAnimation reports progress. The first layout with a non-zero width sizes the arrow to
 * a quarter of the width and creates the animation, so OpenTouchAlert only works after layout.
 * When the listener's end callback runs, the hint stops, the bitmap is recycled, and a false
 * "isShow" flag in SharedPreferences keeps it from appearing again.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilavia.date.R;
import com.prilavia.date.animation.AccelerateAnimation;
import com.prilavia.date.utils.Utils;

public class PreferredTouchAlertView extends FrameLayout implements
		AccelerateAnimation.ProgressListener {

	private Paint paint;
	private int iconX, iconY, segmentWidth, trackWidth;
	private AccelerateAnimation progressAnimation;
	private boolean shouldShow;
	private boolean isAlertShowing;
	private Bitmap arrowBitmap;
	private int bitmapWidth;
	private Context context;

	public PreferredTouchAlertView(Context context) {
		super(context);
		init(context);
	}

	public PreferredTouchAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PreferredTouchAlertView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void recycleBitmap() {

		if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
			arrowBitmap.recycle();
		}
	}

	private void init(Context context) {
		this.context = context;
		String PreferredTouchAlert = "ShowPreferredTouchAlert";
		SharedPreferences preferred = this.context.getSharedPreferences(
				PreferredTouchAlert, Context.MODE_PRIVATE);
		// Defaults to showing the hint until end has stored false.
		shouldShow = preferred.getBoolean("isShow", true);
		paint = new Paint();
	}

	public void OpenTouchAlert() {
		if (shouldShow) {
			isAlertShowing = true;
			startAnimation(progressAnimation);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isAlertShowing) {
			// Drawn after the children, so the arrow sits on top of them.
			canvas.drawBitmap(arrowBitmap, iconX, iconY, paint);
		}
	}

	@Override
	public void end() {
		// The flag is cleared before recycling, so dispatchDraw stops touching the bitmap; commit
		// writes the preference synchronously.
		shouldShow = false;
		isAlertShowing = false;
		invalidate();
		recycleBitmap();
		String PreferredTouchAlert = "ShowPreferredTouchAlert";
		SharedPreferences settings = context.getSharedPreferences(
				PreferredTouchAlert, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isShow", shouldShow);
		editor.commit();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycleBitmap();
		// Lets the next layout after a re-attach rebuild the bitmap.
		trackWidth = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Runs once per attach: trackWidth stays non-zero until detached.
		if (shouldShow && trackWidth == 0 && r - l > 0) {
			trackWidth = r - l;
			// E.g. a width of 1080 gives a segment of 270; iconY is 50dp converted to px plus
			// (1080 - 270) / 2 = 405.
			segmentWidth = trackWidth / 4;
			iconY = Utils.dip2px(context, 50) + (trackWidth - segmentWidth) / 2;
			progressAnimation = new AccelerateAnimation(this, 0, trackWidth,
					1200);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.scroll_touch_alert_ico, options);
			// Coarse downsampling first; e.g. a 600 px tall icon with segment 270 gives sample
			// size 2. A result of 0 occurs when the icon is shorter than the segment, and the
			// decoder treats values below 1 as 1.
			int sampleSize = options.outHeight / segmentWidth;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap source = BitmapFactory.decodeResource(getResources(),
					R.drawable.scroll_touch_alert_ico, options);

			// The decoded height is then scaled to exactly segmentWidth, e.g. 270 / 300 = 0.9.
			float scaleHeight = (float) segmentWidth / (float) source.getHeight();

			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 缩放图片动作
			matrix.postScale(scaleHeight, scaleHeight);
			arrowBitmap = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), matrix, true);

			bitmapWidth = arrowBitmap.getWidth();

			// createBitmap can return the source itself, so source is recycled only when a new
			// bitmap was made.
			if (arrowBitmap != source) {
				source.recycle();
			}
			// Starts flush with the right edge.
			iconX = trackWidth - bitmapWidth;
		}
	}

	@Override
	public void progress(float progress) {
		// E.g. trackWidth 1080, bitmapWidth 200 and progress 0.5 give x 540 and iconX 340.
		int x = (int) (trackWidth * progress);
		iconX = trackWidth - bitmapWidth - x;
		invalidate();
	}
}
