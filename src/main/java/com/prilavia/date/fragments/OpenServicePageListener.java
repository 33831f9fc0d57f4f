/*
 * Dismisses its dialog and opens the page where more service uses can be bought.
 */
package com.prilavia.date.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.prilavia.date.activity.UserServicePageActivity;

final class OpenServicePageListener implements DialogInterface.OnClickListener {
	final LikeMyLikeFragment fragment;

	OpenServicePageListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Uses the fragment's context field; the fragment must still be attached when the button
		// is clicked.
		Intent i = new Intent(fragment.context, UserServicePageActivity.class);
		fragment.startActivity(i);
	}
}
