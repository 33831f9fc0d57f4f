/*
 * Shows a logout confirmation dialog sized to the screen width minus a 40dp margin and reports the
 * choice through a Handler. Confirm sends an empty message with the caller's messageWhat and falls
 * through to dismiss. Cancel only dismisses the dialog this instance created. Nothing here changes
 * any login state; acting on the result is left to whoever handles messageWhat.
 */
package com.prilavia.date.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

/**
 * 退出登录对话框
 */
public final class ExitLoginDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;

	/**
	 * 本实例创建的对话框
	 */
	private Dialog ownDialog;

	/**
	 * 消息结果处理器
	 */
	private Handler handler;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 对话框确定按钮
	 */
	private RelativeLayout okButton;

	/**
	 * 对话框取消按钮
	 */
	private RelativeLayout cancelButton;

	/**
	 * 消息标识
	 */
	private int messageWhat;

	/**
	 * 显示退出登录对话框
	 *@param activity 上下文
	 *@param handler 消息结果处理器
	 *@param messageWhat 消息标识
	 */
	public ExitLoginDialog(Activity activity, Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_exit_login, null);
		// Static field: a newer instance replaces it; onClick dismisses this instance's own dialog.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);

		// 设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(d);
		// The window width is the display width minus 40dp converted to pixels, so the dialog
		// leaves a margin on both sides.
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_cancel);
		cancelButton.setOnClickListener(this);

		okButton = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_ok);
		okButton.setOnClickListener(this);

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
		case R.id.btn_dialog_ok:
			// sendEmptyMessage carries only the what code, so the receiver can identify this
			// result only by messageWhat.
			handler.sendEmptyMessage(messageWhat);
		case R.id.btn_dialog_cancel:
			// Both confirm, by fall-through, and cancel reach this dismiss.
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
