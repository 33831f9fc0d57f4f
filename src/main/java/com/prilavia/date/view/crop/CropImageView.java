package com.prilavia.date.view.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The uCrop library's CropImageView, with the listener that UCropView hands the crop view
 * (GestureCropImageView tells it): the aspect ratio of the crop rectangle whenever it is set up.
 */
public class CropImageView extends com.yalantis.ucrop.view.CropImageView {

	public interface CropBoundsChangeListener {
		void onCropAspectRatioChanged(float cropRatio);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
