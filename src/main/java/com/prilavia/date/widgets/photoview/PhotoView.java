package com.prilavia.date.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilavia.date.widgets.PhotoViewAttacher;

/**
 * ImageView that can be zoomed and panned (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new PhotoViewAttacher(this);
	}
}
