/*
 * Starts a full reload when the list is pulled down: requests page 1 of 10 and hands the reply to
 * LikeListResponseListener in refresh mode, or to LikeListErrorListener.
 */
package com.prilavia.date.fragments;

import android.widget.ListView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;

final class ListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final LikeMyLikeFragment fragment;

	ListRefreshListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Setting loading blocks load-more while the refresh is in flight; the reply handlers
		// clear or reset it.
		fragment.loading = true;
		// Pull is disabled until the handler or error listener re-enables it, so a second pull
		// cannot start an overlapping request.
		fragment.pullListView.setPullRefreshEnabled(false);
		
		String url = ApiUrls.likeListApi;
		HttpParams params = new HttpParams();
		params.put("type", "1");
		params.put("page", "1");
		params.put("pagesize", "10");
		HttpRequestUtils.sendRequestByGet(url, params, 
				new LikeListResponseListener(fragment, true), new LikeListErrorListener(fragment));
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

}
