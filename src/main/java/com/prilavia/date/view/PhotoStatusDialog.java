/*
 * Shows a warning that the user cannot be recommended or matched because of the state of their
 * photo, with wording chosen from photoStatus. It also logs an analytics event for whichever
 * button is tapped. Status 0 and 1 use upload-photo wording, and 2 or any other value uses
 * set-avatar wording. Cancel logs and dismisses. OK logs, sends a message whose arg1 carries
 * photoStatus, and dismisses.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 头像状态警告对话框
 */
public final class PhotoStatusDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;

	/**
	 * 本实例的对话框
	 */
	private Dialog ownDialog;

	/**
	 * 活动
	 */
	private Activity activity;

	/**
	 * 消息结果处理器
	 */
	private Handler handler;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 对话框内容文本
	 */
	private TextView contentMsgView;

	/**
	 * 对话框取消按钮
	 */
	private Button cancelButton;

	/**
	 * 对话框确定按钮
	 */
	private Button okButton;

	/**
	 * 头像状态(0: 未上传照片, 1: 照片未通过审核, 2: 未设置头像, 其他: 头像未通过审核)
	 */
	private int photoStatus;

	/**
	 * 消息标识
	 */
	private int messageWhat;

	/**
	 * 显示头像状态警告对话框
	 *@param activity 上下文
	 *@param handler 消息结果处理器
	 *@param messageWhat 消息标识
	 *@param photoStatus 头像状态(0: 未上传照片, 1: 照片未通过审核, 2: 未设置头像, 其他: 头像未通过审核)
	 */
	@SuppressLint("InflateParams")
	public PhotoStatusDialog(Activity activity, Handler handler,
			int messageWhat, int photoStatus) {
		this.activity = activity;
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.photoStatus = photoStatus;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_photo_status_alter, null);
		// Static field; a newer instance replaces it, so onClick dismisses this instance's own dialog.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);

		// 设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(d);
		// The dialog width is the display width minus 40dp converted to pixels, written into the
		// window's attributes.
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelButton.setOnClickListener(this);
		okButton = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okButton.setOnClickListener(this);

		contentMsgView = (TextView) contentView
				.findViewById(R.id.tv_user_photo_warning_content_msg);

		// The cancel label is set in code for every status, and only the OK label changes with
		// photoStatus.
		cancelButton.setText("取消");

		// 如果照片为空
		if (this.photoStatus == 0) {
			// There are four cases: 0 means no photo uploaded, 1 photo rejected, 2 no avatar set,
			// and anything else avatar rejected. For example, status 5 shows the avatar-rejected
			// text with the set-avatar button.
			contentMsgView
					.setText("你还没有上传照片，无法把你推荐给异性会员，先去上传照片吧！");
			okButton.setText("上传照片");
		} else if (this.photoStatus == 1) {
			contentMsgView
					.setText("你的照片没有通过审核，无法把你推荐给异性会员，先去上传照片吧！");
			okButton.setText("上传照片");
		} else if (this.photoStatus == 2) {
			contentMsgView
					.setText("你还没有设置头像，无法把你推荐给异性会员，快去设置头像吧！");
			okButton.setText("设置头像");
		} else {
			contentMsgView
					.setText("你的头像没有通过审核，无法与优选会员进行匹配，快来重新设置吧！");
			okButton.setText("设置头像");
		}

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
		case R.id.dialog_cancel_btn:

			// The event names group statuses differently from the texts. Statuses 0 and 1 have
			// their own events, while 2 and every other value share one avatar event, so status 2
			// and status 3 log the same cancel event.
			if (photoStatus == 0) {
				MobclickAgent.onEvent(activity, "ULR_nophoto_cancel");
			} else if (photoStatus == 1) {
				MobclickAgent.onEvent(activity, "ULR_photo_cancel");
			} else {
				MobclickAgent.onEvent(activity, "ULR_headsculpture_cancel");
			}

			ownDialog.dismiss();
			break;
		case R.id.dialog_ok_btn:

			// The same three-way grouping as the cancel events applies, using the upload event
			// names.
			if (photoStatus == 0) {
				MobclickAgent.onEvent(activity, "ULR_nophoto_upload");
			} else if (photoStatus == 1) {
				MobclickAgent.onEvent(activity, "ULR_photo_upload");
			} else {
				MobclickAgent.onEvent(activity, "ULR_headsculpture_upload");
			}

			Message message = new Message();
			message.what = messageWhat;
			// arg1 repeats photoStatus, so the handler can tell a photo upload apart from avatar
			// setup without keeping its own state.
			message.arg1 = photoStatus;
			handler.sendMessage(message);

			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
