package com.prilavia.date.view;

import android.app.Activity;
import android.os.Handler;

/**
 * Tells the user that a married love status is locked and can only be changed through customer
 * service; OK sends messageWhat to the handler.
 */
public final class LoveStatusLockDialog {

	public LoveStatusLockDialog(Activity activity, final Handler handler, final int messageWhat) {
		new TwoButtonAlertDialog(activity, new TwoButtonAlertDialog.AlterActionListener() {
			@Override
			public void onOk() {
				handler.sendEmptyMessage(messageWhat);
			}

			@Override
			public void onCancel() {
			}
		}, "你的恋爱状态为已婚，如需修改请联系客服。");
	}
}
