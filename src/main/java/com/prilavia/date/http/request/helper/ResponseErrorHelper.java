package com.prilavia.date.http.request.helper;

import android.content.Context;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

/**
 * Tells the user why a Volley request failed: a timeout, a server error, or otherwise no network.
 */
public class ResponseErrorHelper {

	public void getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			ToastUtils.toastNetError("网络连接超时\n请稍后再试");
		} else if (error instanceof ServerError) {
			ToastUtils.toastNetError("服务器错误");
		} else {
			ToastUtils.toastNetError();
		}
	}
}
