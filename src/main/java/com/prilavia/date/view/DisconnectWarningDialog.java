/*
 * Shows a disconnect warning that cannot be dismissed with back or by touching outside it, with a
 * confirm button and a row for calling customer service. setCancelable(false) and the back-key
 * listener from bindkey keep it open until the confirm button is pressed. That button calls the
 * ChatDisConnectListener's onConfirm and then dismisses the dialog. The call row starts a phone
 * call to a fixed number and leaves the dialog open.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.listener.ChatDisConnectListener;
import com.prilavia.date.utils.Utils;

/**
 * 断线提醒对话框，不可取消，可拨打客服电话
 */
public final class DisconnectWarningDialog implements View.OnClickListener {
	/**
	 * Kept so onClick can start the call activity.
	 */
	private Activity activity;
	public static Dialog dialog;
	private Dialog ownDialog;
	private Button confirmButton;
	private RelativeLayout callServiceLayout;
	private ChatDisConnectListener listener;

	private View contentView;

	@SuppressLint("InflateParams")
	public DisconnectWarningDialog(Activity InActivity, 
			ChatDisConnectListener listener) {
		this.activity = InActivity;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.dialog_user_disconnection_warning, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		params.width = outMetrics.widthPixels - Utils.dip2px(activity, 40);

		// 拨打电话
		callServiceLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_phone_call_service);
		callServiceLayout.setOnClickListener(this);
		// 确认
		confirmButton = (Button) contentView
				.findViewById(R.id.dialog_one_btn);
		confirmButton.setOnClickListener(this);
		bindkey();
		if (activity != null) {
			dialog.show();
		}

	}

	/**
	 * Consumes back-key down events so back never closes the dialog; every other key returns false
	 * and is handled normally.
	 */
	public void bindkey() {
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
				}
				return false;
			}
		};
		// Attached to the static field, which holds this instance's dialog only because bindkey
		// runs in the constructor right after it is assigned.
		dialog.setOnKeyListener(keylistener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone_call_service: {
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission; without
			// it, startActivity throws a SecurityException.
			Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
			activity.startActivity(intent);
		}
			break;
		case R.id.dialog_one_btn: {
			listener.onConfirm();
			// onConfirm runs before the dialog closes; ownDialog is used because the static field
			// may point to a newer instance.
			ownDialog.dismiss();
		}
			break;
		}
	}
}
