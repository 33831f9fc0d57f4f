/*
 * Handles a failed request sent by OperateConfirmListener by closing the progress dialog and
 * showing a network-error toast.
 */
package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class OperateErrorListener implements Response.ErrorListener {
	final LikeMyLikeFragment fragment;

	OperateErrorListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// The dialog was shown in OperateConfirmListener, so every reply path has to dismiss it.
		fragment.progressDialog.dismiss();
		
		ToastUtils.toastNetError();
	}
}
