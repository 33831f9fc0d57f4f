/*
 * Shows a certification-success dialog as soon as the object is constructed and passes a tap on
 * its priority button to the listener's ToPriority. Only the priority button is registered with
 * this instance. Its case falls through to dismiss the dialog this instance created. The static
 * dialog field holds the dialog of whichever instance was built most recently.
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
 * 征婚认证成功对话框
 */
public final class CertificationSuccessDialog implements View.OnClickListener {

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
	 * 优先推荐按钮
	 */
	private Button priorityButton;

	/**
	 * 显示征婚认证成功对话框
	 *@param activity 上下文
	 *@param listener 征婚认证结果监听器
	 */
	public CertificationSuccessDialog(Activity activity,
			CertificationResultListener listener) {
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.dialog_certification_result_ok, null);
		// Static field that each new instance replaces; onClick dismisses this instance's own.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		Window win = dialog.getWindow();
		WindowManager m = win.getWindowManager();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		// Replaces the window's attributes with a default LayoutParams (match-parent width and
		// height) instead of deriving a width from the display.
		win.setAttributes(p);
		dialog.setContentView(contentView);

		priorityButton = (Button) contentView
				.findViewById(R.id.btn_to_priority);
		priorityButton.setOnClickListener(this);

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
		case R.id.btn_to_priority:
			// There is no break here, so the switch continues into the dismiss below once
			// ToPriority returns.
			listener.ToPriority();

		case R.id.btn_dialog_cancel:
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
