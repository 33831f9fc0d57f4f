/*
 * Shows a confirmation dialog with OK and abort buttons and reports an OK press to a
 * Dialog_Result_Listener. The constructor inflates the layout, sets the window to the screen width
 * minus 40dp, attaches both buttons to onClick and shows the dialog. In onClick the OK case calls
 * OnPositiveClick and then continues into the abort case, so either button closes the dialog.
 */
package com.prilavia.date.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.listener.Dialog_Result_Listener;
import com.prilavia.date.utils.Utils;

/**
 * 共用的对话框，可以提醒用户是否选择
 * @function 提醒删除等操作
 */
public final class DeleteConversationDialog implements View.OnClickListener {
	/**
	 * Static, so it refers to the most recently built dialog; onClick closes this instance's own.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	private String message;
	private RelativeLayout okButton, abortButton;
	private TextView titleView;

	private Dialog_Result_Listener listener;
	private View contentView;

	public DeleteConversationDialog(Activity activity,
			String InMessage, Dialog_Result_Listener InListener) {
		this.listener = InListener;
		this.message = InMessage;
		LayoutInflater inflater = (LayoutInflater)activity.
				getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_delete_conversation, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The window's width is set to the screen width minus 40dp of margin.
		params.width = outMetrics.widthPixels
				- Utils.dip2px(activity, 40);

		// 取消
		abortButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_alter_abort);
		abortButton.setOnClickListener(this);
		// 确认
		okButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_alter_ok);
		okButton.setOnClickListener(this);

		titleView = (TextView) contentView.findViewById(
				R.id.dialog_common_title);
		if (activity != null) {
			dialog.show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_alter_ok: {
			// The listener runs while the dialog is still showing; it is dismissed right after,
			// when control continues into the abort case.
			listener.OnPositiveClick();
		}
		case R.id.btn_dialog_alter_abort: {
			ownDialog.dismiss();
		}
			break;
		}
	}
}
