/*
 * Shows a warning dialog from a fixed layout with two buttons; confirming places a phone call to a
 * fixed number using the stored activity. The confirm case starts the call and falls through to
 * the abort case, so both buttons end by dismissing this instance's own dialog. The activity is
 * kept in a field because onClick needs it to launch the call intent after the constructor has
 * returned.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

/**
 * 已结婚警告对话框
 */
public final class MarriedWarningDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;

	/**
	 * 本实例创建的对话框
	 */
	private Dialog ownDialog;

	/**
	 * 活动
	 */
	private Activity activity;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 对话框取消按钮
	 */
	private RelativeLayout abortButton;

	/**
	 * 对话框确定按钮
	 */
	private RelativeLayout okButton;

	/**
	 * 显示已结婚警告对话框
	 *@param activity 上下文
	 */
	@SuppressLint("InflateParams")
	public MarriedWarningDialog(Activity activity) {
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_married_warning, null);
		// Static field shared by all instances; each instance dismisses its own dialog.
		dialog = ownDialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(contentView);

		// 设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(d);
		// The window width is the display width minus 40dp converted by Utils.dip2px, written into
		// the window's attributes object.
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		abortButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_alter_abort);
		abortButton.setOnClickListener(this);
		okButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_alter_ok);
		// Both buttons report to this instance, and onClick separates them by view id.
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
		case R.id.btn_dialog_alter_ok:
			// ACTION_CALL dials immediately rather than opening the dialer, and it requires the
			// CALL_PHONE permission. startActivity runs before the dismiss below.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + "4000000000"));
			activity.startActivity(intent);
		case R.id.btn_dialog_alter_abort:
			// Reached both by abort and by fall-through from confirm.
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
