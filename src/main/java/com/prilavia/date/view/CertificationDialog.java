package com.prilavia.date.view;

import android.app.Activity;
import android.content.Intent;

import com.prilavia.date.R;
import com.prilavia.date.activity.DateUserAutonymCertificationActivity;
import com.prilavia.date.listener.CertificationResultListener;

/**
 * Asks the user to pass real-name certification. "去认证" calls ReConfirm and opens the
 * certification screen; "返回优选" calls ToPriority.
 */
public final class CertificationDialog {

	/** Called when the user chooses to buy the member service from a locked item. */
	public interface OnToPayListener {
		void toPay();
	}

	public CertificationDialog(final Activity activity, final CertificationResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setOkListener("去认证", new ConfirmDialog.OkListener() {
			@Override
			public void ok() {
				listener.ReConfirm();
				activity.startActivity(new Intent(activity, DateUserAutonymCertificationActivity.class));
			}
		});
		dialog.setCancelListener("返回优选", new ConfirmDialog.RealNameCancelListener() {
			@Override
			public void cancel() {
				listener.ToPriority();
			}
		});
		dialog.setContent(R.drawable.icon_realname_fail, "完成实名认证后，才能查看对方的详细资料");
		dialog.show();
	}
}
