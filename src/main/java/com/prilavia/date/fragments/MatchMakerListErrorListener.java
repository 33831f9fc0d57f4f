package com.prilavia.date.fragments;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

/**
 * A failed like-list page of the match-maker grid: the same steps as PullRefreshListener takes
 * with no network, so the refresh header does not stay in its loading state.
 */
final class MatchMakerListErrorListener implements Response.ErrorListener {
    final PrilaviaDateMatchMakerFragment owner;

    MatchMakerListErrorListener(PrilaviaDateMatchMakerFragment matchmaker) {
        owner = matchmaker;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        owner.pullRefreshGrid.onPullDownRefreshComplete();
        owner.pullRefreshGrid.onPullUpRefreshComplete();
        ToastUtils.toastNetError();
        if (owner.matchMasters.size() == 0) {
            owner.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
