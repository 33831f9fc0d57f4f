package com.prilavia.date.view.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * The uCrop library's GestureCropImageView (move, pinch, turn; cropImage gives the part under the
 * crop rectangle), with the listeners of this package: the TransformListener hears whether the image
 * loaded, the CropBoundsChangeListener the crop rectangle's aspect ratio.
 */
public class GestureCropImageView extends com.yalantis.ucrop.view.GestureCropImageView {

	private TransformImageView.TransformListener transformListener;

	public GestureCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransformImageListener(final TransformImageView.TransformListener listener) {
		transformListener = listener;
		super.setTransformImageListener(new TransformImageListener() {
			@Override
			public void onRotate(float currentAngle) {
				listener.onRotate(currentAngle);
			}

			@Override
			public void onScale(float currentScale) {
				listener.onScale(currentScale);
			}
		});
	}

	/** Loads the image (downsampled to the max bitmap size, turned as its EXIF says) and tells the listener. */
	@Override
	public void setImageUri(Uri uri) {
		try {
			super.setImageUri(uri);
		} catch (Exception e) {
			transformListener.onLoadFailure(e);
			return;
		}
		transformListener.onLoadSuccess();
	}

	public void setCropBoundsChangeListener(final CropImageView.CropBoundsChangeListener listener) {
		super.setCropBoundsChangeListener(new CropBoundsChangeListener() {
			@Override
			public void onCropBoundsChangedRotate(float cropRatio) {
				listener.onCropAspectRatioChanged(cropRatio);
			}
		});
	}

	@Override
	public void processStyledAttributes(TypedArray a) {
		super.processStyledAttributes(a);
	}
}
