/*
 * Shows a dialog built from the certification-failure layout as soon as the object is constructed,
 * and handles taps on its two buttons in onClick. The reconfirm button calls the listener's
 * ReConfirm and then falls through to the cancel case, so both buttons end by dismissing the
 * dialog this instance created. Cancel only dismisses. The static dialog field always points at
 * the dialog of the most recently constructed instance.
 */
package com.prilavia.date.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prilavia.date.R;
import com.prilavia.date.listener.CertificationResultListener;

/**
 * 征婚认证失败对话框
 */
public final class CertificationFailureDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * 征婚认证结果监听器
	 */
	private CertificationResultListener listener;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 重新认证按钮
	 */
	private Button reconfirmButton;

	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	/**
	 * 显示征婚认证失败对话框
	 *@param activity 上下文
	 *@param listener 征婚认证结果监听器
	 */
	public CertificationFailureDialog(Activity activity,
			CertificationResultListener listener) {
		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.dialog_certification_result_failure, null);
		// Static field that each new instance replaces; onClick dismisses this instance's own.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		Window win = dialog.getWindow();
		WindowManager m = win.getWindowManager();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		// Replaces the window's attributes with a newly constructed LayoutParams, whose defaults
		// are match-parent width and height, rather than sizing the window from the screen
		// metrics.
		win.setAttributes(p);
		dialog.setContentView(contentView);

		reconfirmButton = (Button) contentView
				.findViewById(R.id.btn_to_recomfirm);
		// This instance is the click listener for both buttons, and onClick tells them apart by
		// view id.
		reconfirmButton.setOnClickListener(this);
		cancelButton = (Button) contentView.findViewById(R.id.btn_to_cancel);
		cancelButton.setOnClickListener(this);

		if (activity != null) {
			dialog.show();
		}
	}

	/**
	 * 对话框点击事件
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_recomfirm:
			// There is no break, so after ReConfirm returns the switch continues into the cancel
			// case and dismisses the dialog.
			listener.ReConfirm();
		case R.id.btn_to_cancel:
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
