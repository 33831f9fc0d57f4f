package com.prilavia.date.notify;

import android.widget.ImageView;

import com.prilavia.date.DateUserPrefs;

/**
 * The "new" badge of the mutual-like tab: the flag is DateUserPrefs' traceBothLikeNew, and the
 * tab button shown last is registered here.
 */
public final class BothLoveMsgManager {

	private static BothLoveMsgManager instance;

	private ImageView currentImageView;

	public static synchronized BothLoveMsgManager getInstance() {
		if (instance == null) {
			instance = new BothLoveMsgManager();
		}
		return instance;
	}

	public void addCurrentImageView(ImageView imageView) {
		currentImageView = imageView;
	}

	public boolean isBothHaveMsg() {
		return DateUserPrefs.isTraceBothLikeHaveMsg();
	}
}
