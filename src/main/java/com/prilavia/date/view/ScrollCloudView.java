/*
 * Draws a cloud bitmap twice the view's width that slides left as the pages scroll, with a row of
 * three dots above it. Of those dots, the current page's dot is stretched into a pill that shrinks
 * back as the next dot grows. move supplies the page index and fraction and redraws. onLayout sets
 * the sizes, decodes and scales the bitmap, and centers the dots. onDetachedFromWindow frees the
 * bitmap and clears viewWidth, so drawing stops until the next layout loads the bitmap again.
 * Pages 0 to 2 get dots; any other page shows only the cloud.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

public class ScrollCloudView extends View {

	private Paint paint;
	private Context context;

	/**
	 * circleRadius is 5 dp and circleSize is the dot diameter. circleGap is the 20 dp space
	 * between neighbouring dots.
	 */
	private int circleRadius;
	private int circleSize;
	private int circleGap;

	/**
	 * Fraction from 0 to 1 of the scroll toward the next page.
	 */
	private float progress;
	private int currentPage;

	/**
	 * The bitmap slides half the view width per page, so page 2 brings the bitmap's right edge to
	 * the view's right edge.
	 */
	private int halfWidth;
	private Bitmap cloudBitmap;

	/**
	 * startX is the left edge of the first dot, startY the top of the dot row, and bitmapTop the
	 * bitmap's top edge.
	 */
	private int startX;
	private int bitmapTop;
	private int startY;
	private RectF rect;

	private int viewWidth;
	private int viewHeight;

	public ScrollCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScrollCloudView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(255, 93, 105));

		circleRadius = (int) Utils.dipTopx(context, 5);
		circleSize = 2 * circleRadius;
		circleGap = (int) Utils.dipTopx(context, 20);

		rect = new RectF();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// viewWidth is 0 before the first layout and after a detach, so nothing is drawn with a
		// missing or recycled bitmap.
		if (viewWidth == 0)
			return;
		// Example: width 1080 gives halfWidth 540; page 1 at progress 0.5 shifts the bitmap 810 px
		// left.
		int offset = (int) (progress * halfWidth + currentPage * halfWidth);
		canvas.drawBitmap(cloudBitmap, -offset, bitmapTop, paint);

		if (currentPage == 0) {
			// A pill is two circles joined by a rect. At progress 0 the centers are one diameter
			// apart; at progress 1 they meet and form a plain dot. Example: radius 10, progress
			// 0.5 puts the centers at startX + 5 and startX + 15.
			float c1leftX = startX + progress * circleRadius;
			float c1rightX = startX + circleSize - progress * circleRadius;
			canvas.drawCircle(c1leftX, startY + circleRadius, circleRadius, paint);
			// When both ends meet the rect would have zero width, so it is skipped.
			if (c1leftX != c1rightX) {
				rect.set(c1leftX, startY, c1rightX, startY + circleSize);
				canvas.drawRect(rect, paint);
			}
			canvas.drawCircle(c1rightX, startY + circleRadius, circleRadius, paint);

			// The second dot grows from its own center outward by progress times the radius on
			// each side.
			float c2leftX = startX + circleSize + circleGap + circleRadius - progress * circleRadius;
			float c2rightX = startX + circleSize + circleGap + circleRadius + progress * circleRadius;
			canvas.drawCircle(c2leftX, startY + circleRadius, circleRadius, paint);
			if (c2leftX != c2rightX) {
				rect.set(c2leftX, startY, c2rightX, startY + circleSize);
				canvas.drawRect(rect, paint);
			}
			canvas.drawCircle(c2rightX, startY + circleRadius, circleRadius, paint);

			// At page 0 the third dot sits at its fixed center: two diameters and two gaps plus a
			// radius from startX.
			int dot3CenterX = startX + circleSize * 2 + circleGap * 2 + circleRadius;
			canvas.drawCircle(dot3CenterX, startY + circleRadius, circleRadius, paint);
		} else if (currentPage == 1) {
			// At page 1 the first dot is back to a plain circle.
			canvas.drawCircle(startX + circleRadius, startY + circleRadius, circleRadius, paint);

			float c2leftX = startX + circleSize + circleGap + progress * circleRadius;
			float c2rightX = startX + circleSize + circleGap + circleSize - progress * circleRadius;
			canvas.drawCircle(c2leftX, startY + circleRadius, circleRadius, paint);
			if (c2leftX != c2rightX) {
				rect.set(c2leftX, startY, c2rightX, startY + circleSize);
				canvas.drawRect(rect, paint);
			}
			canvas.drawCircle(c2rightX, startY + circleRadius, circleRadius, paint);

			float c3leftX = startX + circleSize * 2 + circleGap * 2 + circleRadius - progress * circleRadius;
			float c3rightX = startX + circleSize * 2 + circleGap * 2 + circleRadius + progress * circleRadius;
			canvas.drawCircle(c3leftX, startY + circleRadius, circleRadius, paint);
			if (c3leftX != c3rightX) {
				rect.set(c3leftX, startY, c3rightX, startY + circleSize);
				canvas.drawRect(rect, paint);
			}
			canvas.drawCircle(c3rightX, startY + circleRadius, circleRadius, paint);
		} else if (currentPage == 2) {
			// Page 2 is the last state: the first two dots are plain and the third is a full pill
			// that ignores progress.
			canvas.drawCircle(startX + circleRadius, startY + circleRadius, circleRadius, paint);
			canvas.drawCircle(startX + circleSize + circleGap + circleRadius, startY + circleRadius, circleRadius, paint);

			float c3leftX = startX + circleSize * 2 + circleGap * 2;
			float c3rightX = startX + circleSize * 2 + circleGap * 2 + circleSize;
			canvas.drawCircle(c3leftX, startY + circleRadius, circleRadius, paint);
			rect.set(c3leftX, startY, c3rightX, startY + circleSize);
			canvas.drawRect(rect, paint);
			canvas.drawCircle(c3rightX, startY + circleRadius, circleRadius, paint);
		}
	}

	public void move(int currentPage, float progress) {
		this.currentPage = currentPage;
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The cloud bitmap is freed when the view leaves its window, and the next layout loads it
		// again.
		if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
			cloudBitmap.recycle();
		}
		viewWidth = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Sizes and the bitmap are set only on the first layout with nonzero width after each attach.
		if (viewWidth == 0 && r - l > 0) {
			viewHeight = b - t;
			viewWidth = r - l;
			halfWidth = viewWidth / 2;

			// The bitmap is scaled to twice the view width, so two pages of sliding at half a
			// width each use up its extra width.
			float bitmapWidth = viewWidth * 2.0f;
			int sampleSize;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.cloud_scroll, options);
			// Example: a 3000 px resource for a 1080 px view (target 2160) gives a sample size of
			// 1, so the full image is decoded and then scaled down.
			sampleSize = (int) (options.outWidth / bitmapWidth);
			options.inSampleSize = sampleSize > 1 ? sampleSize : 1;
			options.inJustDecodeBounds = false;
			Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_scroll, options);
			float scale = bitmapWidth / (float) source.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// createBitmap may return its source, so the source is recycled only when a new bitmap
			// was made.
			cloudBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			if (cloudBitmap != source) {
				source.recycle();
			}
			// Bottom-aligns the bitmap in the view.
			bitmapTop = viewHeight - cloudBitmap.getHeight();

			// Centers three diameters and two gaps. Example: width 1080, diameter 30 and gap 60
			// give (1080 - 90 - 120) / 2 = 435.
			startX = (viewWidth - circleSize * 3 - circleGap * 2) / 2;
			// The dot row ends 5 dp above the top of the bitmap.
			startY = (int) (bitmapTop - Utils.dipTopx(context, 5) - circleSize);
		}
	}
}
