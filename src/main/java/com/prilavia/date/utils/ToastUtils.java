/*
 * Static shortcuts that hand a message and a duration to the shared
 * PrilaviaDateApplication.ToastHolder.INSTANCE. Plain toasts pass -1 in the drawable position. The
 * finish and network-error variants pass a drawable resource instead.
 */
package com.prilavia.date.utils;

import android.widget.Toast;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;

public class ToastUtils {

	public static void toast(String str) {
		PrilaviaDateApplication.ToastHolder.INSTANCE.display(-1, str, Toast.LENGTH_SHORT);
	}

	public static void toast(String str, int duration) {
		PrilaviaDateApplication.ToastHolder.INSTANCE.display(-1, str, duration);
	}

	public static void toastFinish(String str) {
		PrilaviaDateApplication.ToastHolder.INSTANCE.display(R.drawable.bg_finsih_icon, str, Toast.LENGTH_SHORT);
	}

	public static void toastNetError(String str) {
		PrilaviaDateApplication.ToastHolder.INSTANCE.display(R.drawable.bg_net_error_icon, str, Toast.LENGTH_SHORT);
	}

	/**
	 * The no-argument form leaves both message and icon to displayNetError.
	 */
	public static void toastNetError() {
		PrilaviaDateApplication.ToastHolder.INSTANCE.displayNetError();
	}

}
