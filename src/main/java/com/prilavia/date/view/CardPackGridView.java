/*
 * Draws a tiled background behind the grid's children and, after the children are drawn, a
 * separator line under each row of two. onLayout builds both bitmaps scaled to the view width on
 * the first layout with a width. onDetachedFromWindow recycles them and clears viewWidth so the
 * next attach rebuilds them. The row height has to be supplied through setChildHeight for the
 * lines to fall on row edges.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

import com.prilavia.date.R;

/**
 * 卡包页面显示的GridView
 * 
 */
public class CardPackGridView extends GridView {

	/**
	 * The background tile and row line are built from the laid-out width, again after each attach.
	 */
	private Bitmap backgroundTile;
	private Bitmap lineBitmap;
	private Paint tilePaint;
	/**
	 * Height of the scaled line bitmap; each line is raised by this much so its bottom edge meets
	 * the row boundary.
	 */
	private int lineOffset;
	private int viewWidth;
	private int tileHeight;
	private int childHeight;

	public CardPackGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardPackGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// One tile more than the whole-tile count covers any remainder: height 1000 with 300-pixel
		// tiles gives 4 tiles spanning 1200.
		int count = (getHeight() / tileHeight) + 1;
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(backgroundTile, 0, tileHeight * i, tilePaint);
		}
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		// Rows of two children, rounded up: 5 children give 3 lines.
		int lineCount = childCount / 2 + childCount % 2;
		if (lineCount > 0) {
			for (int i = 1; i <= lineCount; i++) {
				// Line i ends exactly at the bottom of row i; with childHeight 400 and a 6-pixel
				// line, the first is drawn at y 394.
				canvas.drawBitmap(lineBitmap, 0, childHeight * i - lineOffset,
						tilePaint);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (backgroundTile != null && !backgroundTile.isRecycled()) {
			backgroundTile.recycle();
		}
		if (lineBitmap != null && !lineBitmap.isRecycled()) {
			lineBitmap.recycle();
		}
		viewWidth = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Bitmaps are built only on the first layout with a nonzero width after each attach.
		if (viewWidth == 0) {
			if ((right - left) > 0) {
				viewWidth = right - left;
				Options options = new Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.card_pack_bg, options);
				// Same sampling rule as the card views: integer source-to-width ratio, floored at
				// 1.
				int rate = options.outWidth / viewWidth;
				if (rate <= 0) {
					rate = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = rate;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_pack_bg, options);
				float scale = viewWidth / (float)bitmap.getWidth();
				Matrix matrix = new Matrix();;
				matrix.postScale(scale, scale);
				backgroundTile = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (backgroundTile != bitmap) {
					bitmap.recycle();
				}
				
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.card_pack_line, options);
				rate = options.outWidth / viewWidth;
				if (rate <= 0) {
					rate = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = rate;
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_pack_line, options);
				scale = viewWidth / (float)bitmap.getWidth();
				// The matrix is reused for the line bitmap, so reset clears the background tile's
				// scale before the new one is applied.
				matrix.reset();
				matrix.postScale(scale, scale);
				lineBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (lineBitmap != bitmap) {
					bitmap.recycle();
				}
				
				tileHeight = backgroundTile.getHeight();
				lineOffset = lineBitmap.getHeight();
				tilePaint = new Paint();
				tilePaint.setAntiAlias(true);
			}
		}
	}

	public void setChildHeight(int childHeight) {
		this.childHeight = childHeight;
	}
}
