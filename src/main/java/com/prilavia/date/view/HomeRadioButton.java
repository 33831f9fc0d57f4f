package com.prilavia.date.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bottom tab of the home screen: a MyRadioButton whose red dot marks new notices.
 */
public class HomeRadioButton extends MyRadioButton {

	public HomeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows or hides the new-notice dot. */
	public void setNewNoticeShown(boolean show) {
		if (show) {
			openAlert();
		} else {
			closeAlert();
		}
	}
}
