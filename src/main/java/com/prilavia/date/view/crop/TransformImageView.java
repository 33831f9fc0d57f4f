package com.prilavia.date.view.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The uCrop library's TransformImageView, with the listener that UCropActivity hands the crop view
 * (GestureCropImageView tells it): whether the image loaded, and each change of its scale and angle.
 */
public class TransformImageView extends com.yalantis.ucrop.view.TransformImageView {

	public interface TransformListener {
		void onLoadSuccess();
		void onLoadFailure(Exception e);
		void onRotate(float currentAngle);
		void onScale(float currentScale);
	}

	public TransformImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
