package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class MatchMakerErrorListener implements Response.ErrorListener {
    final PrilaviaDateMatchMakerFragment owner;

    MatchMakerErrorListener(PrilaviaDateMatchMakerFragment matchmaker) {
        owner = matchmaker;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Only shows a toast. The loading dialog and the list are left unchanged.
        ToastUtils.toastNetError();
    }
}
