package com.prilavia.date.manager;

import android.widget.ImageView;

import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;

/**
 * The "new message" badge on the title menu button of the older screens. The flag itself is
 * DateUserPrefs' titleHaveNewMsg; the button of the screen shown last is registered here so the
 * badge can be cleared once everything is read.
 */
public final class NewMsgManager {

	private static NewMsgManager instance;

	private ImageView currentImageView;

	public static synchronized NewMsgManager getInstance() {
		if (instance == null) {
			instance = new NewMsgManager();
		}
		return instance;
	}

	public void addCurrentImageView(ImageView imageView) {
		currentImageView = imageView;
	}

	public boolean haveNewMsg() {
		return DateUserPrefs.isTitleHaveMsg();
	}

	/**
	 * Clears the flag and the registered button's badge, but only when no conversation is left
	 * unread.
	 */
	public void resetTitleIcon() {
		if (DateUserPrefs.getDateUserUnReadItemCount() == 0) {
			DateUserPrefs.setTitleHaveMsg(false);
			if (currentImageView != null) {
				currentImageView.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
			}
		}
	}
}
