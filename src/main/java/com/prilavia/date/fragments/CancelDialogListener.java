/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the fragment reference
 * it stores is not read in the click handler.
 */
package com.prilavia.date.fragments;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final LikeMyLikeFragment fragment;

	CancelDialogListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
