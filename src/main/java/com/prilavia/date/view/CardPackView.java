/*
 * Paints the card-pack background tile so that only its lower half shows, and shrinks its own
 * layout height to half a tile. That half height equals the headerOffset that CardPackScrollView
 * derives from the same image. The tile is recycled on detach, and clearing viewWidth makes the
 * next layout rebuild it.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.prilavia.date.R;

/**
 * Draws the background tile shifted up by half its height. It is built on the first layout after
 * each attach.
 */
public class CardPackView extends View {

	private int viewWidth;
	private int viewHeight;
	private int tileHeight;
	private int tileCount;
	private Bitmap tileBitmap;
	private Paint tilePaint;
	
	public CardPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardPackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (int i = 0; i < tileCount; i++) {
			// Each tile is raised by half its height: 300-pixel tiles are drawn at y -150, 150 and
			// 450, so the first tile's lower half starts at the top.
			canvas.drawBitmap(tileBitmap, 0, tileHeight * i - tileHeight / 2,
					tilePaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tileBitmap != null && !tileBitmap.isRecycled()) {
			tileBitmap.recycle();
		}
		viewWidth = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (viewWidth == 0) {
			if ((right - left) > 0) {
				viewWidth = right - left;
				viewHeight = bottom - top;
				Options options = new Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_pack_bg, options);
				int rate = options.outWidth / viewWidth;
				if (rate <= 0) {
					rate = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = rate;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_pack_bg, options);
				float scale = viewWidth / (float) bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				tileBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (tileBitmap != bitmap) {
					bitmap.recycle();
				}

				tileHeight = tileBitmap.getHeight();
				tilePaint = new Paint();
				tilePaint.setAntiAlias(true);
				// One extra tile covers the rest of the height measured when the tile is built.
				tileCount = (viewHeight / tileHeight) + 1;
				LayoutParams lp = getLayoutParams();
				// The height becomes half a tile, for example 150 for a 300-pixel tile, so the
				// view shows only the lower half of the first tile.
				lp.height = tileHeight / 2;
			}
		}
	}
}
