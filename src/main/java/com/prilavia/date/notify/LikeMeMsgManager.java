package com.prilavia.date.notify;

import android.widget.ImageView;

import com.prilavia.date.DateUserPrefs;

/**
 * The "new" badge of the likes-me tab: the flag is DateUserPrefs' traceLikeMeNew, and the tab
 * button shown last is registered here.
 */
public final class LikeMeMsgManager {

	private static LikeMeMsgManager instance;

	private ImageView currentImageView;

	public static synchronized LikeMeMsgManager getInstance() {
		if (instance == null) {
			instance = new LikeMeMsgManager();
		}
		return instance;
	}

	public void addCurrentImageView(ImageView imageView) {
		currentImageView = imageView;
	}

	public boolean isLikeMeMsg() {
		return DateUserPrefs.isTraceLikeMeHaveMsg();
	}
}
