package com.prilavia.date.view;

import android.app.Activity;
import android.os.Handler;

/**
 * Asks the user to confirm a love-status change (SaveConfirmDialog's text for the given type)
 * and, on OK, sends messageWhat to the handler.
 */
public final class ActionDialog {

	public ActionDialog(Activity activity, final Handler handler, int type, final int messageWhat) {
		new SaveConfirmDialog(activity, type, new SaveConfirmDialog.AlterStatusOkListener() {
			@Override
			public void ok() {
				handler.sendEmptyMessage(messageWhat);
			}
		});
	}
}
