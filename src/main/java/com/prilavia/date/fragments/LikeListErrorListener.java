/*
 * Handles a failed like-list request by undoing the in-flight state and showing either the list or
 * the empty view.
 */
package com.prilavia.date.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class LikeListErrorListener implements Response.ErrorListener {
	final LikeMyLikeFragment fragment;

	LikeListErrorListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// Clearing loading lets LoadMoreScrollListener retry the same page, because page was not
		// advanced on failure.
		fragment.loading = false;
		ToastUtils.toastNetError();
		
		// Pull-to-refresh was disabled when the request started, so it must be turned back on here
		// or the list can never be pulled again.
		fragment.pullListView.setPullRefreshEnabled(true);
		
		// Both pull views are completed because either one may have started the request.
		fragment.pullListView.onPullDownRefreshComplete();
		fragment.emptyScrollView.onPullDownRefreshComplete();
		// With no groups loaded at all, the scrollable empty view stays pullable so the user can
		// retry.
		if (fragment.groupedItems.size() == 0) {
			fragment.pullListView.setVisibility(View.GONE);
			fragment.emptyScrollView.setVisibility(View.VISIBLE);
			fragment.emptyText.setVisibility(View.VISIBLE);
		} else {
			fragment.pullListView.setVisibility(View.VISIBLE);
			fragment.emptyScrollView.setVisibility(View.GONE);
			fragment.emptyText.setVisibility(View.GONE);
		}
	}

}
