/*
 * Decodes one drawable once per attach and draws it at the view's top-left corner. onLayout reads
 * the image size first, then decodes with a power-of-two inSampleSize. It then scales the image by
 * the larger of the width and height factors so it covers the view. Detach recycles the bitmap and
 * resets the size, so the next layout decodes it again.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.R;

public class PreferredRecordView extends View {

    private Bitmap bitmap;

    private int viewWidth;
    private int viewHeight;

    public PreferredRecordView(Context context) {
        super(context);
    }

    public PreferredRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferredRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bitmap is null before the first layout and after detach, so drawing is skipped then.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        viewWidth = 0;
        viewHeight = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (viewWidth == 0 && right - left > 0) {
            viewWidth = (right - left);
            viewHeight = (bottom - top);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels are
            // decoded.
            options.inJustDecodeBounds = true;
            Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.count_down_temp, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // Scale along the side that needs the larger factor so the image covers the view
            int targetSize;
            int imageSize;
            if (viewWidth / (float) imageWidth > viewHeight / (float) imageHeight) {
                targetSize = viewWidth;
                imageSize = imageWidth;
            } else {
                targetSize = viewHeight;
                imageSize = imageHeight;
            }
            // E.g. image 2000x1000 in a 500x400 view picks height (0.4 > 0.25), so the sample is
            // 1000 / 400 = 2.
            int sampleSize = imageSize / targetSize;
            if (sampleSize <= 1) {
                sampleSize = 1;
            }
            // Rounding down to a power of two (3 becomes 2) keeps the decoded side at least
            // targetSize when the image is larger.
            sampleSize = Integer.highestOneBit(sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.count_down_temp, options);
            // Continuing the example, 400 / (1000 / 2) = 0.8 gives an 800x400 bitmap that covers
            // the 500 px width.
            float scale = targetSize / (float) (imageSize / sampleSize);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(resBitmap, 0, 0, resBitmap.getWidth(), resBitmap.getHeight(), matrix, true);
            if (bitmap != resBitmap) {
                resBitmap.recycle();
            }
        }
    }
}
