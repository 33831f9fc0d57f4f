/*
 * Recycles the bitmaps behind an ImageView's drawables, first detaching each drawable from the
 * view so the view never draws a recycled bitmap.
 */
package com.prilavia.date.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the bitmaps of a view that is going away: its image, and with recycleBackground its
 * background too.
 */
public class RecycleBitmapInLayout {

	private final boolean recycleBackground;

	public RecycleBitmapInLayout(boolean recycleBackground) {
		this.recycleBackground = recycleBackground;
	}

	public void recycleImageViewBitMap(ImageView imageView) {
		Drawable image = imageView.getDrawable();
		imageView.setImageDrawable(null);
		recycle(image);
		if (recycleBackground) {
			Drawable background = imageView.getBackground();
			imageView.setBackgroundDrawable(null);
			recycle(background);
		}
	}

	private static void recycle(Drawable drawable) {
		// Null and non-bitmap drawables are skipped; the isRecycled check makes a second call on
		// the same bitmap do nothing.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
