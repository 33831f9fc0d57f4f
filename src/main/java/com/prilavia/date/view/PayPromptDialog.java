/*
 * Builds and shows the dialog inside each constructor, so a caller only creates an instance. The
 * chosen constructor decides whether the pay button uses handler and payWhat or payListener. The
 * static isPayDialogShowing flag is set just before showing and cleared by the dismiss listener,
 * whichever way the dialog closes.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;

/**
 * Prompts the user to buy the member service. The pay button either sends payWhat to the handler
 * or calls the PayListener. While it is open PrilaviaDateApplication.isPayDialogShowing is true.
 */
public final class PayPromptDialog implements View.OnClickListener {

	/** Called when the user chooses to pay. */
	public interface PayListener {
		void pay();
	}

	private Dialog dialog;
	private Handler handler;
	private int payWhat;
	private PayListener payListener;

	/**
	 * Handler path: payListener stays null, so onClick sends payWhat instead.
	 */
	public PayPromptDialog(Activity activity, Handler handler, int payWhat) {
		this.handler = handler;
		this.payWhat = payWhat;
		show(activity);
	}

	public PayPromptDialog(Activity activity, PayListener payListener) {
		this.payListener = payListener;
		show(activity);
	}

	@SuppressLint("InflateParams")
	private void show(Activity activity) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_user_pay_guide, null);
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.user_pay_guide_close).setOnClickListener(this);
		contentView.findViewById(R.id.user_pay_guide_pay).setOnClickListener(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				PrilaviaDateApplication.isPayDialogShowing = false;
			}
		});
		// Set before show so the flag is already true when the dialog appears.
		PrilaviaDateApplication.isPayDialogShowing = true;
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_pay_guide_pay:
			// payListener wins when set; the handler constructor leaves it null, so the handler is
			// used.
			if (payListener != null) {
				payListener.pay();
			} else {
				handler.sendEmptyMessage(payWhat);
			}
			// Dismissing after the callback also clears isPayDialogShowing through the dismiss
			// listener.
			dialog.dismiss();
			break;
		case R.id.user_pay_guide_close:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
