/*
 * Shows a confirmation dialog for a status change, choosing one of two fixed messages by type and
 * calling back only when the user confirms. The constructor builds, sizes and shows the dialog in
 * one step. Either button then dismisses it, with OK first calling the listener.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

/**会员修改状态提示框
 */
public final class SaveConfirmDialog implements View.OnClickListener {

	private View rootView;
	/**
	 * This field is static, so every new instance replaces it; onClick dismisses this instance's
	 * own dialog.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	private RelativeLayout okButton ,abortButton;
	private TextView contentText;
	private AlterStatusOkListener okListener;
	private int type;
	public interface AlterStatusOkListener {
		public void ok();
	}

	@SuppressLint("InflateParams")
	public SaveConfirmDialog(Activity activity, int type,AlterStatusOkListener okListener) {
        this.type = type;
		this.okListener = okListener;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.dialog_alter, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Makes the dialog 40dp narrower than the screen.
		lp.width=metric.widthPixels-Utils.dip2px(activity, 40);

		abortButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_alter_abort);
		abortButton.setOnClickListener(this);
		okButton= (RelativeLayout) rootView.findViewById(R.id.btn_dialog_alter_ok);
		okButton.setOnClickListener(this);

        contentText = (TextView)rootView.findViewById(R.id.tv_dialog_alter_content);
        if(this.type==0){
            contentText.setText("修改为恋爱了或约会中状态后，我们将不再为你推荐优选用户。");
        }else{
            contentText.setText("修改为已婚状态后，如需要再次更改为单身状态，需联系客服进行修改。");
        }
		// Shown immediately; this class has no separate show method.
		if (activity != null) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_dialog_alter_abort:
                ownDialog.dismiss();
                break;
            case R.id.btn_dialog_alter_ok:
                // The listener runs before the dismiss, while the dialog is still showing.
                okListener.ok();
                ownDialog.dismiss();
                break;
            default:
                break;
		}

	}
}
