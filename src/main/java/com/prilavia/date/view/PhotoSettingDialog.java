/*
 * Shows a dialog with up to three photo actions, setting a head photo, setting a cover and
 * deleting. A tap on one is forwarded as an empty Handler message carrying the code passed in for
 * that action. The constructor picks which buttons are visible from mode and shows the dialog at
 * once. Each tap sends its message and then dismisses this instance's dialog.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

public final class PhotoSettingDialog implements View.OnClickListener {

	private View rootView;

	private RelativeLayout setHeadPhotoButton;
	private RelativeLayout setCoverButton;
	private RelativeLayout deletePhotoButton;

	private Handler handler;

	private int headPhotoCode;
	private int coverCode;
	private int deleteCode;
	/**
	 * 1 hides the head photo and cover rows and leaves only delete; 2 hides delete; any other
	 * value shows all three.
	 */
	private int mode;

	private LinearLayout headPhotoRoot;
	private LinearLayout coverRoot;

	/**
	 * Each constructor call overwrites this shared field with the most recently built dialog of
	 * this class; onClick dismisses the dialog of its own instance.
	 */
	public static Dialog dialog;

	/**
	 * This instance's dialog, the one onClick dismisses.
	 */
	private Dialog photoDialog;

	@SuppressLint("InflateParams")
	public PhotoSettingDialog(Activity activity, Handler handler, int headPhotoCd, int coverCd, int deleteCd, int mode) {
		headPhotoCode = headPhotoCd;
		coverCode = coverCd;
		deleteCode = deleteCd;
		this.handler = handler;
		this.mode = mode;

		rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_user_photo_setting, null);
		dialog = new Dialog(activity, R.style.dialog);
		photoDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window width is the screen width less Utils.dip2px(activity, 40).
		params.width = metrics.widthPixels - Utils.dip2px(activity, 40);

		setHeadPhotoButton = (RelativeLayout) rootView.findViewById(R.id.tv_dialog_user_setting_set_head_photo);
		setHeadPhotoButton.setOnClickListener(this);
		setCoverButton = (RelativeLayout) rootView.findViewById(R.id.tv_dialog_user_setting_set_photo_cover);
		setCoverButton.setOnClickListener(this);
		deletePhotoButton = (RelativeLayout) rootView.findViewById(R.id.tv_dialog_user_setting_set_photo_delete);
		deletePhotoButton.setOnClickListener(this);

		headPhotoRoot = (LinearLayout) rootView.findViewById(R.id.ll_set_head_photo_root);
		coverRoot = (LinearLayout) rootView.findViewById(R.id.ll_user_set_photo_cover_root);
		// Mode 1 hides whole rows through their LinearLayout roots, while mode 2 hides only the
		// delete button itself.
		if (this.mode == 1) {
			headPhotoRoot.setVisibility(View.GONE);
			coverRoot.setVisibility(View.GONE);
		} else if (this.mode == 2) {
			deletePhotoButton.setVisibility(View.GONE);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The codes go out as empty messages, so the handler can tell the actions apart only by
		// the what value.
		switch (v.getId()) {
		case R.id.tv_dialog_user_setting_set_head_photo:
			handler.sendEmptyMessage(headPhotoCode);
			photoDialog.dismiss();
			break;
		case R.id.tv_dialog_user_setting_set_photo_cover:
			handler.sendEmptyMessage(coverCode);
			photoDialog.dismiss();
			break;
		case R.id.tv_dialog_user_setting_set_photo_delete:
			handler.sendEmptyMessage(deleteCode);
			photoDialog.dismiss();
			break;

		default:
			break;
		}
	}
}
