package com.prilavia.date.fragments;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its dialog, used as the negative button when the user
 * lacks enough service uses.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final LikeMyLikeFragment fragment;

	DismissDialogListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
