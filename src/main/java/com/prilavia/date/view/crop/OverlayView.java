package com.prilavia.date.view.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The uCrop library's OverlayView: the dimmed layer around the crop rectangle, its frame and grid.
 */
public class OverlayView extends com.yalantis.ucrop.view.OverlayView {

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void processStyledAttributes(TypedArray a) {
		super.processStyledAttributes(a);
	}
}
