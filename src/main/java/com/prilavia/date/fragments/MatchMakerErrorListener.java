package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MatchMakerErrorListener implements Response.ErrorListener {
    final PrilaviaDateMatchMakerFragment owner;

    MatchMakerErrorListener(PrilaviaDateMatchMakerFragment matchmaker) {
        owner = matchmaker;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Message 854 shows the network error and closes the loading dialog; the list is left unchanged.
        owner.messageHandler.sendEmptyMessage(854);
    }
}
