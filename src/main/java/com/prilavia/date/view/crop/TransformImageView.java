package com.prilavia.date.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.prilavia.date.view.crop.util.StreamCloser;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that shows a bitmap through its own matrix, which subclasses move, scale and rotate.
 * The bitmap is loaded from a Uri, downsampled so that no side exceeds the max bitmap size. The
 * TransformListener hears whether loading worked and every change of scale and angle.
 */
public class TransformImageView extends ImageView {

	/** Told about image loading and about each change of the image's scale or angle. */
	public interface TransformListener {
		void onLoadSuccess();

		void onLoadFailure(Exception e);

		void onRotate(float currentAngle);

		void onScale(float currentScale);
	}

	protected final Matrix currentImageMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private TransformListener transformListener;
	private int maxBitmapSize;
	protected Bitmap bitmap;

	public TransformImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setTransformImageListener(TransformListener transformListener) {
		this.transformListener = transformListener;
	}

	/** 0 or less means the longer side of the screen. */
	public void setMaxBitmapSize(int maxBitmapSize) {
		if (maxBitmapSize <= 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			maxBitmapSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
		this.maxBitmapSize = maxBitmapSize;
	}

	/**
	 * Loads the image, halving its size until both sides fit the max bitmap size, and reports the
	 * result to the listener.
	 */
	public void setImageUri(Uri uri) {
		if (maxBitmapSize <= 0) {
			setMaxBitmapSize(0);
		}
		Bitmap loaded = null;
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			StreamCloser.close(in);
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > maxBitmapSize
					|| options.outHeight / options.inSampleSize > maxBitmapSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContext().getContentResolver().openInputStream(uri);
			loaded = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			transformListener.onLoadFailure(e);
			return;
		} finally {
			StreamCloser.close(in);
		}
		if (loaded == null) {
			transformListener.onLoadFailure(new IOException("cannot decode " + uri));
			return;
		}
		bitmap = loaded;
		setImageBitmap(loaded);
		onImageLaidOut();
		transformListener.onLoadSuccess();
	}

	/** Called once a new bitmap is set; subclasses place it. */
	protected void onImageLaidOut() {
	}

	public float getCurrentScale() {
		currentImageMatrix.getValues(matrixValues);
		return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
	}

	public float getCurrentAngle() {
		currentImageMatrix.getValues(matrixValues);
		return (float) Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X]));
	}

	protected void setCurrentMatrix(Matrix matrix) {
		currentImageMatrix.set(matrix);
		setImageMatrix(currentImageMatrix);
		if (transformListener != null) {
			transformListener.onScale(getCurrentScale());
			transformListener.onRotate(getCurrentAngle());
		}
	}

	protected void postScale(float deltaScale, float px, float py) {
		Matrix matrix = new Matrix(currentImageMatrix);
		matrix.postScale(deltaScale, deltaScale, px, py);
		setCurrentMatrix(matrix);
	}

	protected void postRotate(float deltaAngle, float px, float py) {
		Matrix matrix = new Matrix(currentImageMatrix);
		matrix.postRotate(deltaAngle, px, py);
		setCurrentMatrix(matrix);
	}

	protected void postTranslate(float dx, float dy) {
		Matrix matrix = new Matrix(currentImageMatrix);
		matrix.postTranslate(dx, dy);
		setCurrentMatrix(matrix);
	}
}
