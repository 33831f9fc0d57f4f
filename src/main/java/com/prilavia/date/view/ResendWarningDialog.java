/*
 * Shows a two-button warning dialog and, on OK, hands the position given to the constructor back
 * to a Dialog_Resend_Listener. The constructor inflates the layout, narrows the window to the
 * screen width minus 40dp, wires both buttons to onClick and shows the dialog. Abort only
 * dismisses, while OK calls OnPositiveClick(position) and then dismisses.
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

import com.prilavia.date.R;
import com.prilavia.date.listener.Dialog_Resend_Listener;
import com.prilavia.date.utils.Utils;

/**
 * 重发信息警告dialog
 */
public final class ResendWarningDialog implements View.OnClickListener {

	/**
	 * Static, so it holds only the latest instance's dialog; both buttons of an instance dismiss
	 * its own.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;
	private View contentView;
	private RelativeLayout abortButton;
	private RelativeLayout okButton;

	private Dialog_Resend_Listener listener;
	/**
	 * Stored only to be passed back unchanged through OnPositiveClick.
	 */
	private int position = 0;

	public ResendWarningDialog(Activity context, Dialog_Resend_Listener listener, int position) {
		this.listener = listener;
		this.position = position;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_resend_msg_warning, null);
		dialog = new Dialog(context, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		windowParams.width = d.widthPixels - Utils.dip2px(context, 40);

		abortButton = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_alter_abort);
		abortButton.setOnClickListener(this);
		okButton = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_alter_ok);
		okButton.setOnClickListener(this);
		if (context != null) {
			dialog.show();
		}
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_dialog_alter_abort:
				ownDialog.dismiss();
				break;

			case R.id.btn_dialog_alter_ok:
				// The listener is called before dismiss, and the abort button never calls it.
				listener.OnPositiveClick(position);
				ownDialog.dismiss();
				break;

			default:
				break;

		}
	}

}
