/*
 * Parses a profile reply on a worker thread: it stores the real-name flag globally, converts
 * result into a UserProfile2 and sends it to the handler as message 101 with the row's position
 * data. Any exception while parsing sends 102 instead, which closes the dialog and shows an error.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.utils.JsonUtils;

final class UserInfoResponseListener implements Response.Listener<String> {
	final LikeMyLikeFragment fragment;
	/**
	 * Position within the group's list, the group name and the group's position in groupNames,
	 * forwarded to the profile screen in the bundle.
	 */
	private final int index;
	private final String tagName;
	private final int tagIndex;

	UserInfoResponseListener(LikeMyLikeFragment fragment, int index, String tagName, int tagIndex) {
		this.fragment = fragment;
		this.index = index;
		this.tagName = tagName;
		this.tagIndex = tagIndex;
	}

	@Override
	public final void onResponse(final String response) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject object = JSON.parseObject(response);
					// Requires an "other" object holding isRealname; if either is missing, an
					// exception is thrown and caught, giving message 102.
					JSONObject other = object.getJSONObject("other");
					boolean isRealname = other.getBoolean("isRealname");
					// The real-name flag is written to the application's user info before the
					// profile message is sent.
					PrilaviaDateApplication.getInstance().getUser_info()
							.getResult().setRealname(isRealname);

					UserProfile2 profile = JsonUtils.jsonToObject(
							object.getString("result"), UserProfile2.class);
					
					Message msg = new Message();
					msg.what = 101;
					msg.obj = profile;
					Bundle bundle = new Bundle();
					// These bundle keys become intent extras in case 101, next to the
					// PreferredRecommendInfo profile.
					bundle.putInt("RequestListIndex", index);
					bundle.putString("RequestTagName", tagName);
					bundle.putInt("RequestTagIndex", tagIndex);
					msg.setData(bundle);
					fragment.handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 102 only dismisses the progress dialog and shows a network error,
					// whatever the actual cause was.
					fragment.handler.sendEmptyMessage(102);
				}
			}
		};
		thread.start();
	}
}
