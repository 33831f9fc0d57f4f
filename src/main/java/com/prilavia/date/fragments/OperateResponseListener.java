/*
 * Reads the server reply to OperateConfirmListener's request: code 0 runs the success callback,
 * ret 40035 opens the service center, and anything else shows the server's message.
 */
package com.prilavia.date.fragments;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.prilavia.date.activity.PrilaviaServiceCenterActivity;
import com.prilavia.date.utils.ToastUtils;

final class OperateResponseListener implements Response.Listener<String> {
	final LikeMyLikeFragment fragment;
	private final LikeMyLikeFragment.OperateCallback callback;

	OperateResponseListener(LikeMyLikeFragment fragment, LikeMyLikeFragment.OperateCallback callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	@Override
	public final void onResponse(String response) {
		// Dismissed before parsing, so the dialog closes even if parsing throws.
		fragment.progressDialog.dismiss();
		JSONObject object = JSON.parseObject(response);
		// code must be present; getInteger returns an Integer, and unboxing a missing one throws.
		int code = object.getInteger("code");
		if (code == 0) {
			// A null callback makes success a no-op apart from closing the dialog.
			if (callback != null) {
				callback.operateSuccess();
			}
		} else {
			int ret = object.getInteger("ret");
			if (ret == 40035) {
				Intent i = new Intent(fragment.context, PrilaviaServiceCenterActivity.class);
				fragment.startActivity(i);
			} else {
				ToastUtils.toast(object.getString("message"));
			}
		}
	}
}
