/*
 * Answers pull gestures on the matchmaker grid by requesting a page of the like list with type 6
 * and the fragment's page number and page size. Pull-down restarts at page 1 and clears
 * noMoreData; pull-up asks for the next page. With no network, both stop the refresh indicators,
 * show a network-error toast and show the empty view if no users are loaded.
 */
package com.prilavia.date.fragments;

import android.view.View;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;

final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
    final PrilaviaDateMatchMakerFragment owner;

    PullRefreshListener(PrilaviaDateMatchMakerFragment matchmaker) {
        owner = matchmaker;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // 下拉刷新数据
        owner.pageNumber = 1;
        // Clearing the flag lets the next 103 message turn pull-up loading back on.
        owner.noMoreData = false;

        String url = ApiUrls.likeListApi;
        HttpParams params = new HttpParams();
        params.put("type", "6");
        params.put("page", owner.pageNumber + "");
        params.put("pagesize", owner.pageSize + "");

        if (CommonMethod.isNet(owner.getActivity())) {
            // The response listener gets the requested page and true; pull-up passes false, so one
            // class serves both gestures.
            HttpRequestUtils.sendRequestByGet(url, params, new MatchMakerListResponseListener(owner,owner.pageNumber, true),
                    new MatchMakerListErrorListener(owner));
        } else {
            // Both completion calls are made so that whichever indicator is running stops.
            owner.pullRefreshGrid.onPullDownRefreshComplete();
            owner.pullRefreshGrid.onPullUpRefreshComplete();
            ToastUtils.toastNetError();
            if (owner.matchMasters.size() == 0) {
                owner.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // pageNumber is advanced before the request is sent, and it is stepped back when there is
        // no network or the request fails.
        owner.pageNumber++;

        String url = ApiUrls.likeListApi;
        HttpParams params = new HttpParams();
        params.put("type", "6");
        params.put("page", owner.pageNumber + "");
        params.put("pagesize", owner.pageSize + "");

        if (CommonMethod.isNet(owner.getActivity())) {
            // Created outside the anonymous listener so the fragment's usual error handling still
            // runs after the page is stepped back.
            final MatchMakerListErrorListener errorListener = new MatchMakerListErrorListener(owner);
            HttpRequestUtils.sendRequestByGet(url, params, new MatchMakerListResponseListener(owner,owner.pageNumber, false),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Example: with page 2 loaded, a pull-up asks for 3; if that fails
                            // pageNumber returns to 2, so the next pull-up asks for 3 again.
                            owner.pageNumber--;
                            errorListener.onErrorResponse(error);
                        }
                    });
        } else {
            owner.pageNumber--;
            owner.pullRefreshGrid.onPullDownRefreshComplete();
            owner.pullRefreshGrid.onPullUpRefreshComplete();
            ToastUtils.toastNetError();
            if (owner.matchMasters.size() == 0) {
                owner.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
