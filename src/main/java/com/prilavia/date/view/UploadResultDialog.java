/*
 * Inflates the toast layout, picks its icon and text from result, shows it in a plain dialog and
 * schedules the dismissal one second later.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;

/**
 * Toast-like dialog for the result of a photo upload: result 0 shows success, any other value
 * failure. It closes itself after one second.
 */
public final class UploadResultDialog {

	@SuppressLint("InflateParams")
	public UploadResultDialog(Activity activity, int result) {
		View content = LayoutInflater.from(activity).inflate(R.layout.layout_toast, null);
		ImageView icon = (ImageView) content.findViewById(R.id.toast_iv);
		TextView text = (TextView) content.findViewById(R.id.toast_tv);
		if (result == 0) {
			icon.setBackgroundResource(R.drawable.icon_upload_success);
			text.setText("上传成功");
		} else {
			icon.setBackgroundResource(R.drawable.icon_upload_failure);
			text.setText("上传失败");
		}
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(content);
		dialog.show();
		// new Handler() binds to the calling thread's looper, so this constructor must run on a
		// looper thread such as the UI thread; the dismissal runs even if the dialog already
		// closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 1000);
	}
}
