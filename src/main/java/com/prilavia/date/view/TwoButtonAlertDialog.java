/*
 * Shows a confirmation dialog with a message and two buttons and reports the choice through an
 * AlterActionListener. The constructor builds and shows the dialog. onClick dismisses this
 * instance's dialog, then calls onOk or onCancel when a listener was given.
 */
package com.prilavia.date.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

public final class TwoButtonAlertDialog implements View.OnClickListener {

	private View rootView;

	private TextView messageView;

	private RelativeLayout okButton;
	private RelativeLayout abortButton;

	/**
	 * May be null; onClick then only dismisses the dialog.
	 */
	private AlterActionListener listener;

	/**
	 * Overwritten by each constructor call, so it refers to the latest dialog; onClick uses
	 * ownDialog instead.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * Callbacks for the two buttons; one of them runs for each button tap, after the dialog has
	 * been dismissed.
	 */
	public interface AlterActionListener {
		public void onOk();

		public void onCancel();
	}

	public TwoButtonAlertDialog(Activity activity, AlterActionListener listener, String message) {
		this.listener = listener;

		rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_with_two_button_alter, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window width is the screen width less Utils.dip2px(activity, 40).
		params.width = metrics.widthPixels - Utils.dip2px(activity, 40);

		abortButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_alter_abort);
		abortButton.setOnClickListener(this);
		okButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_alter_ok);
		okButton.setOnClickListener(this);

		messageView = (TextView) rootView.findViewById(R.id.tv_user_photo_warning_content_msg);
		messageView.setText(message);

		if (activity != null) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This instance's dialog is dismissed before the callback runs, so a dialog the callback
		// opens stays shown.
		case R.id.btn_dialog_alter_abort:
			ownDialog.dismiss();
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.btn_dialog_alter_ok:
			ownDialog.dismiss();
			if (listener != null) {
				listener.onOk();
			}
			break;
		default:
			break;
		}
	}
}
