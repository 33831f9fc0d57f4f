package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.List;

/**
 * Love-status picker: a wheel over the configured love statuses, starting at the current one.
 * OK sends messageWhat to the handler with the chosen status as a new BaseEntity in obj.
 */
public final class LoveStatusDialog implements View.OnClickListener {

	/**
	 * Static, so it holds the dialog built most recently while that one is open; onClick dismisses this instance's own dialog.
	 */
	public static Dialog dialog;

	private Handler handler;
	private int messageWhat;
	private List<BaseEntity> statuses;
	private WheelView wheel;
	private Dialog ownDialog;

	@SuppressLint("InflateParams")
	public LoveStatusDialog(Activity activity, Handler handler, String title, int currentCode, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
		statuses = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_single_wheel_selector, null);
		ownDialog = new Dialog(activity, R.style.dialog);
		dialog = ownDialog;
		ownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialog == d) {
					dialog = null;
				}
			}
		});
		dialog.setContentView(contentView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		lp.width = metric.widthPixels - Utils.dip2px(activity, 40);

		((RelativeLayout) contentView.findViewById(R.id.btn_dialog_single_selected_cancel)).setOnClickListener(this);
		((RelativeLayout) contentView.findViewById(R.id.btn_dialog_single_selected_ok)).setOnClickListener(this);
		((TextView) contentView.findViewById(R.id.dialog_common_title)).setText(title);

		wheel = (WheelView) contentView.findViewById(R.id.wv_dialog_single_select_center);
		wheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(statuses));
		wheel.setVisibleItems(statuses.size() > 4 ? 5 : 3);
		// A code that is not in the list (such as -1, not set) leaves the first status selected.
		int current = 0;
		for (int i = 0; i < statuses.size(); i++) {
			if (statuses.get(i).getCode() == currentCode) {
				current = i;
			}
		}
		wheel.setCurrentItem(current);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_single_selected_ok:
			BaseEntity selected = statuses.get(wheel.getCurrentItem());
			Message msg = new Message();
			msg.what = messageWhat;
			msg.obj = new BaseEntity(selected.getCode(), selected.getDetails());
			handler.sendMessage(msg);
			ownDialog.dismiss();
			break;
		case R.id.btn_dialog_single_selected_cancel:
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
