/*
 * Receives a like-list page, parses it on a worker thread, then merges the groups into the
 * fragment's maps on the handler's thread before sending message 1. Any parse or merge exception
 * sends message 2 instead.
 */
package com.prilavia.date.fragments;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.ParamGroup;

import java.util.ArrayList;
import java.util.List;

final class LikeListResponseListener implements Response.Listener<String> {
	final LikeMyLikeFragment fragment;
	/**
	 * True for a pull-to-refresh (page 1) reply, which replaces all data; false for a load-more
	 * reply, which appends.
	 */
	private final boolean refresh;

	LikeListResponseListener(LikeMyLikeFragment fragment, boolean refresh) {
		this.fragment = fragment;
		this.refresh = refresh;
	}

	@Override
	public final void onResponse(final String response) {
		new Thread() {
			public void run() {
				
				try {
					JSONObject object = JSON.parseObject(response);
					JSONObject result = object.getJSONObject("result");
					int ret = object.getInteger("ret");
					// totalCount feeds the page*10 check in the handler's case 1.
					fragment.totalCount = result.getInteger("count");
					
					final List<ParamGroup> pageGroups = JSON.parseArray(result.getString("list"), ParamGroup.class);
					
					final Message msg = new Message();
					msg.what = 1;
					msg.obj = pageGroups;
					msg.arg1 = ret;
					
					// The shared maps are only mutated inside this posted runnable, so the
					// adapters never see them change off their own thread.
					fragment.handler.post(new Runnable() {
						public void run() {
					try {
					// Clearing childAdapters together with groupedItems matters: a cached adapter
					// would keep showing the old list object for a reused group name.
					if (refresh) {
						fragment.page = 1;
						fragment.groupedItems.clear();
						fragment.childAdapters.clear();
						fragment.groupNames.clear();
					}
					
					// Groups merge by name in server order; page 1 with A,B then page 2 with B,C
					// extends B and adds C, giving groupNames A,B,C.
					int size = pageGroups.size();
					for (int j = 0; j < size; j++) {
						ParamGroup paramGroup = pageGroups.get(j);
						String key = paramGroup.getName();
						List<DateMatch> value = paramGroup.getValue();
						List<DateMatch> existingGroup = fragment.groupedItems.get(key);
						
						if (existingGroup == null) {
							List<DateMatch> newGroup = new ArrayList<DateMatch>();
							newGroup.addAll(value);
							fragment.groupedItems.put(key, newGroup);
							fragment.groupNames.add(key);
						} else {
							existingGroup.addAll(value);
						}
					}
					
					// Sent after the merge, so case 1 sees the updated groupedItems when it
					// chooses between the list and the empty view.
					fragment.handler.sendMessage(msg);
					} catch (Exception e) {
						fragment.handler.sendEmptyMessage(2);
					}
						}
					});
					
				} catch (Exception e) {
					fragment.handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
