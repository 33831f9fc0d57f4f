package com.prilavia.date.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

/**
 * View helpers for the panel screens.
 */
public final class ViewUtils {
	private static final ViewUtils INSTANCE = new ViewUtils();

	/** Extra touch margin around a close button, in dp. */
	private static final int CLOSE_TOUCH_MARGIN = 12;

	private ViewUtils() {
	}

	public static ViewUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes a small close button easy to hit: once laid out, its parent passes touches within
	 * CLOSE_TOUCH_MARGIN dp around it to the button.
	 */
	public static void attachCloseButton(final ImageView button) {
		final View parent = (View) button.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect area = new Rect();
				button.getHitRect(area);
				int margin = (int) (CLOSE_TOUCH_MARGIN * button.getResources().getDisplayMetrics().density);
				area.inset(-margin, -margin);
				parent.setTouchDelegate(new TouchDelegate(area, button));
			}
		});
	}
}
