/*
 * Loads the next page when scrolling stops with the footer row in view.
 */
package com.prilavia.date.fragments;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;

final class LoadMoreScrollListener implements OnScrollListener {
	final LikeMyLikeFragment fragment;

	LoadMoreScrollListener(LikeMyLikeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Rows are one per group followed by the footer, so with 3 groups the footer is at
			// position 3, equal to groupedItems.size(); loading blocks both duplicate requests and
			// requests past the last page.
			if (view.getLastVisiblePosition() == fragment.groupedItems.size() && !fragment.loading) {
				fragment.loading = true;
				fragment.pullListView.setPullRefreshEnabled(false);
				
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "1");
				// page was already advanced by the handler after the previous success, so this
				// asks for the page that follows.
				params.put("page", fragment.page +"");
				params.put("pagesize", "10");
				HttpRequestUtils.sendRequestByGet(url, params, 
						new LikeListResponseListener(fragment, false), new LikeListErrorListener(fragment));
			}
		}
	}
}
