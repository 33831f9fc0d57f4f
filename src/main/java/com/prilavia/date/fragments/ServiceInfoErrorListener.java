/*
 * Handles a failed service-info lookup by closing the progress dialog and showing a network-error
 * toast.
 */
package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class ServiceInfoErrorListener implements Response.ErrorListener {
	final LikeMyLikeFragment fragment;

	ServiceInfoErrorListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// Closes the dialog the status button opened before sending the lookup.
		fragment.progressDialog.dismiss();
		
		ToastUtils.toastNetError();
	}
}
