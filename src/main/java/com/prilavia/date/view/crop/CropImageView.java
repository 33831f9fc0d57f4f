package com.prilavia.date.view.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilavia.date.R;

/**
 * TransformImageView with a crop rectangle: the largest rectangle of the target aspect ratio
 * centred in the view (the same one OverlayView draws). The image always covers the rectangle:
 * it starts scaled to cover it, and after each gesture it is brought back to cover it, animated.
 * cropImage returns the part of the image under the rectangle.
 */
public class CropImageView extends TransformImageView {

	/** Told the aspect ratio of the crop rectangle whenever it is set up. */
	public interface CropBoundsChangeListener {
		void onCropAspectRatioChanged(float cropRatio);
	}

	/** Places the largest rectangle of the given width / height ratio in the centre of a view. */
	static RectF cropRectFor(int viewWidth, int viewHeight, float ratio) {
		float width = viewWidth;
		float height = width / ratio;
		if (height > viewHeight) {
			height = viewHeight;
			width = height * ratio;
		}
		float left = (viewWidth - width) / 2;
		float top = (viewHeight - height) / 2;
		return new RectF(left, top, left + width, top + height);
	}

	protected final RectF cropRect = new RectF();
	/** 0 means the aspect ratio of the image itself. */
	private float targetAspectRatio = 0;
	private CropBoundsChangeListener cropBoundsChangeListener;
	private int maxResultImageSizeX = 0;
	private int maxResultImageSizeY = 0;
	private float maxScaleMultiplier = 10;
	private long wrapAnimDuration = 500;
	private ValueAnimator wrapAnimator;
	protected float minScale;
	protected float maxScale;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Reads the aspect ratio from ucrop_aspect_ratio_x / _y; without them the image's own is used. */
	public void processStyledAttributes(TypedArray a) {
		float x = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0);
		float y = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0);
		targetAspectRatio = x > 0 && y > 0 ? x / y : 0;
	}

	public void setCropBoundsChangeListener(CropBoundsChangeListener cropBoundsChangeListener) {
		this.cropBoundsChangeListener = cropBoundsChangeListener;
	}

	public void setTargetAspectRatio(float targetAspectRatio) {
		this.targetAspectRatio = targetAspectRatio;
		setupCropBounds();
	}

	public void setMaxResultImageSizeX(int maxResultImageSizeX) {
		this.maxResultImageSizeX = maxResultImageSizeX;
	}

	public void setMaxResultImageSizeY(int maxResultImageSizeY) {
		this.maxResultImageSizeY = maxResultImageSizeY;
	}

	public void setMaxScaleMultiplier(float maxScaleMultiplier) {
		this.maxScaleMultiplier = maxScaleMultiplier;
	}

	public void setImageToWrapCropBoundsAnimDuration(int duration) {
		this.wrapAnimDuration = duration;
	}

	public void cancelAllAnimations() {
		if (wrapAnimator != null) {
			wrapAnimator.cancel();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setupCropBounds();
		}
	}

	@Override
	protected void onImageLaidOut() {
		setupCropBounds();
	}

	/**
	 * Once both the view size and the image are known: sets the crop rectangle, tells the
	 * listener its ratio, and scales the image to just cover it, centred.
	 */
	private void setupCropBounds() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) bitmap.getWidth() / bitmap.getHeight();
		cropRect.set(cropRectFor(getWidth(), getHeight(), ratio));
		if (cropBoundsChangeListener != null) {
			cropBoundsChangeListener.onCropAspectRatioChanged(ratio);
		}
		minScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
		maxScale = minScale * maxScaleMultiplier;
		Matrix matrix = new Matrix();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * minScale / 2,
				cropRect.centerY() - bitmap.getHeight() * minScale / 2);
		setCurrentMatrix(matrix);
	}

	/**
	 * Animates the image back to cover the crop rectangle: scaled up to the least scale that can,
	 * then moved until no edge of the rectangle is left uncovered.
	 */
	protected void wrapCropBounds() {
		if (bitmap == null) {
			return;
		}
		Matrix target = new Matrix(currentImageMatrix);
		float scale = getCurrentScale();
		if (scale < minScale) {
			target.postScale(minScale / scale, minScale / scale, cropRect.centerX(), cropRect.centerY());
		}
		RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		target.mapRect(image);
		float dx = image.left > cropRect.left ? cropRect.left - image.left
				: image.right < cropRect.right ? cropRect.right - image.right : 0;
		float dy = image.top > cropRect.top ? cropRect.top - image.top
				: image.bottom < cropRect.bottom ? cropRect.bottom - image.bottom : 0;
		target.postTranslate(dx, dy);

		final float[] from = new float[9];
		final float[] to = new float[9];
		currentImageMatrix.getValues(from);
		target.getValues(to);
		cancelAllAnimations();
		wrapAnimator = ValueAnimator.ofFloat(0, 1).setDuration(wrapAnimDuration);
		wrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				float[] values = new float[9];
				for (int i = 0; i < 9; i++) {
					values[i] = from[i] + (to[i] - from[i]) * f;
				}
				Matrix matrix = new Matrix();
				matrix.setValues(values);
				setCurrentMatrix(matrix);
			}
		});
		wrapAnimator.start();
	}

	/**
	 * The image under the crop rectangle, at the image's own resolution, made smaller if it
	 * exceeds the max result size. Null while no image is loaded.
	 */
	public Bitmap cropImage() {
		if (bitmap == null) {
			return null;
		}
		cancelAllAnimations();
		float outScale = 1 / getCurrentScale();
		if (maxResultImageSizeX > 0 && cropRect.width() * outScale > maxResultImageSizeX) {
			outScale = maxResultImageSizeX / cropRect.width();
		}
		if (maxResultImageSizeY > 0 && cropRect.height() * outScale > maxResultImageSizeY) {
			outScale = maxResultImageSizeY / cropRect.height();
		}
		int width = Math.max(1, Math.round(cropRect.width() * outScale));
		int height = Math.max(1, Math.round(cropRect.height() * outScale));
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.scale(outScale, outScale);
		canvas.translate(-cropRect.left, -cropRect.top);
		canvas.drawBitmap(bitmap, currentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
