package com.prilavia.date.utils;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;

/**
 * Sends the profile, match-condition and password changes and reports to the caller's Handler:
 * 850 saved, 851 not saved (unreadable reply, or a refused match change), 852 no network or
 * request failed, 853 (profile) / 855 (password) refused, with the server ret as an Integer in
 * obj.
 */
public class SettingsHttpUtils {

	public static final int SAVED = 850;
	public static final int NOT_SAVED = 851;
	public static final int NET_ERROR = 852;
	public static final int PROFILE_REFUSED = 853;
	public static final int PASSWORD_REFUSED = 855;

	/** Saves changed profile fields (/user/setbasic). */
	public static void RetSetUserInfo(Activity activity, HttpParams params, Handler handler) {
		send(activity, ApiUrls.setBasicApi, params, handler, PROFILE_REFUSED);
	}

	/**
	 * Saves registration answers: one step at a time to /user/setbasic, or, with registerBase,
	 * all of them together to /register/base.
	 */
	public static void UpdateUserInfo(Activity activity, HttpParams params, Handler handler, boolean registerBase) {
		send(activity, registerBase ? ApiUrls.registerBaseApi : ApiUrls.setBasicApi, params, handler,
				PROFILE_REFUSED);
	}

	/** Saves the match conditions (/user/setmatch). */
	public static void ReSetUserMatchInfo(Activity activity, HttpParams params, Handler handler) {
		send(activity, ApiUrls.setMatchApi, params, handler, NOT_SAVED);
	}

	/** Changes the password (/register/changepwd). */
	public static void ReSetUserPassword(Activity activity, HttpParams params, Handler handler) {
		send(activity, ApiUrls.changePwdApi, params, handler, PASSWORD_REFUSED);
	}

	private static void send(Activity activity, String url, HttpParams params, final Handler handler,
			final int refused) {
		if (!CommonMethod.isNet(activity)) {
			handler.sendEmptyMessage(NET_ERROR);
			return;
		}
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json = null;
				try {
					json = JSON.parseObject(response);
				} catch (JSONException e) {
					// an unreadable reply leaves json null
				}
				if (json == null) {
					handler.sendEmptyMessage(NOT_SAVED);
				} else if (json.getIntValue("code") == 0) {
					handler.sendEmptyMessage(SAVED);
				} else {
					handler.sendMessage(handler.obtainMessage(refused, json.getIntValue("ret")));
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(NET_ERROR);
			}
		};
		// The passwords of a password change go in the request's body, not in its address.
		if (refused == PASSWORD_REFUSED) {
			HttpRequestUtils.sendRequestByPost(url, params, listener, errorListener);
		} else {
			HttpRequestUtils.sendRequestByGet(url, params, listener, errorListener);
		}
	}
}
