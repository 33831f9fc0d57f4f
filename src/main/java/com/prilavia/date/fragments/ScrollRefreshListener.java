/*
 * Same page-1 reload as ListRefreshListener, but triggered by pulling the empty view shown when
 * there are no groups.
 */
package com.prilavia.date.fragments;

import android.widget.ScrollView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;

final class ScrollRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
	final LikeMyLikeFragment fragment;

	ScrollRefreshListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Even though the pull came from the empty view, the list's pull-refresh is also disabled,
		// because the reply handlers re-enable that one.
		fragment.loading = true;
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
	public final void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}

}
