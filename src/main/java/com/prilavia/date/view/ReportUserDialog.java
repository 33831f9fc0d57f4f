/*
 * Shows a dialog with four report reasons, lets the user pick one, and on OK sends the chosen
 * index to the caller's Handler. The constructor wires every row and button to onClick, shows the
 * dialog and marks reason 0 as chosen. Row taps only change selectedIndex and redraw the icons
 * through updateSelection. OK posts a Message carrying reportWhat and the index, while cancel
 * sends nothing.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报dialog
 */
public final class ReportUserDialog implements View.OnClickListener {

	/**
	 * Static, so it always holds the dialog built most recently; each instance's buttons dismiss
	 * its own.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;
	private View contentView;
	/**
	 * Holds the chosen reason, from 0 to 3, in the order of iconViews: sms, eroticism, swindle,
	 * AD.
	 */
	private int selectedIndex = 0;
	private Button cancelButton;
	private Button okButton;

	private RelativeLayout btnSms;
	private RelativeLayout btnEroticism;
	private RelativeLayout btnSwindle;
	private RelativeLayout btnAd;
	/**
	 * Holds the four rows, added in the same order as iconViews.
	 */
	private List<RelativeLayout> itemLayouts = new ArrayList<RelativeLayout>();
	/** 举报item前面的icon */
	private ImageView iconSms;
	private ImageView iconEroticism;
	private ImageView iconSwindle;  //诈骗
	private ImageView iconAd; //广告
	/**
	 * These icons are indexed by selectedIndex, and the order of the add calls below fixes which
	 * index stands for which reason.
	 */
	private List<ImageView> iconViews = new ArrayList<ImageView>();

	private Handler handler;
	/**
	 * This code goes into the what field of the OK message so the caller's Handler can tell this
	 * result from others.
	 */
	private int reportWhat;

	@SuppressLint("InflateParams")
	public ReportUserDialog(Activity context, Handler handler, int reportWhat) {
		this.handler = handler;
		this.reportWhat = reportWhat;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_user_report, null);
		dialog = new Dialog(context, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		// Narrows the window to the screen width minus 40dp.
		windowParams.width = d.widthPixels - Utils.dip2px(context, 40);

		cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelButton.setOnClickListener(this);
		okButton = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okButton.setOnClickListener(this);

		iconSms = (ImageView) contentView.findViewById(R.id.iv_icon_report_sms);
		iconEroticism = (ImageView) contentView.findViewById(R.id.iv_icon_report_eroticism);
		iconSwindle = (ImageView) contentView.findViewById(R.id.iv_icon_report_swindle);
		iconAd = (ImageView) contentView.findViewById(R.id.iv_icon_report_AD);

		iconViews.add(iconSms);
		iconViews.add(iconEroticism);
		iconViews.add(iconSwindle);
		iconViews.add(iconAd);

		btnSms = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_sms);
		btnSms.setOnClickListener(this);
		btnEroticism = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_eroticism);
		btnEroticism.setOnClickListener(this);
		btnSwindle = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_swindle);
		btnSwindle.setOnClickListener(this);
		btnAd = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_AD);
		btnAd.setOnClickListener(this);
		itemLayouts.add(btnSms);
		itemLayouts.add(btnEroticism);
		itemLayouts.add(btnSwindle);
		itemLayouts.add(btnAd);

		if (context != null) {
			dialog.show();
		}
		// The first reason starts chosen, so OK always sends an index from 0 to 3.
		selectedIndex = 0;
		updateSelection(selectedIndex);

	}

	/**
	 * Clears every icon to the unchecked drawable, then checks only index i, so exactly one reason
	 * shows as chosen; i must be 0 to 3.
	 */
	private void updateSelection(int i) {
		for (int j = 0; j < iconViews.size(); j++) {
			iconViews.get(j).setBackgroundResource(R.drawable.icon_report_user_none);
		}
		iconViews.get(i).setBackgroundResource(R.drawable.icon_report_user_check);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dialog_sms:
				selectedIndex = 0;
				updateSelection(selectedIndex);
				break;

			case R.id.btn_dialog_eroticism:
				selectedIndex = 1;
				updateSelection(selectedIndex);
				break;

			case R.id.btn_dialog_swindle:
				selectedIndex = 2;
				updateSelection(selectedIndex);
				break;

			case R.id.btn_dialog_AD:
				selectedIndex = 3;
				updateSelection(selectedIndex);
				break;

			case R.id.dialog_cancel_btn:
				// Cancel dismisses without sending a message, so the handler receives nothing.
				ownDialog.dismiss();
				break;

			case R.id.dialog_ok_btn:
				Logger.d("Dialog_Report_User", "ok_click");
				// obj carries selectedIndex boxed as an Integer and what carries reportWhat, and
				// the message is sent before the dialog is dismissed.
				Message msg = new Message();
				msg.obj = selectedIndex;
				msg.what = reportWhat;
				handler.sendMessage(msg);
				ownDialog.dismiss();
				break;

			default:
				break;
		}
	}
}
