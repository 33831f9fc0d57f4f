/*
 * Handles a failed profile request by closing the progress dialog and showing a network-error
 * toast.
 */
package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class UserInfoErrorListener implements Response.ErrorListener {
	final LikeMyLikeFragment fragment;

	UserInfoErrorListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// Closes the dialog the photo click opened before requesting the profile.
		fragment.progressDialog.dismiss();
		
		ToastUtils.toastNetError();
	}
}
