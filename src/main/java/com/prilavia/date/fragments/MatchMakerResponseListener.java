/*
 * Receives the service-info reply for PrilaviaDateMatchMakerFragment and passes the raw string to
 * a ParseThread, so parsing runs off the thread that delivers the response.
 */
package com.prilavia.date.fragments;

import com.android.volley.Response;

final class MatchMakerResponseListener implements Response.Listener<String> {
    final PrilaviaDateMatchMakerFragment owner;

    MatchMakerResponseListener(PrilaviaDateMatchMakerFragment matchmaker) {
        owner = matchmaker;
    }

    @Override
    public final void onResponse(String response) {
        ParseThread parseThread = new ParseThread(this,response);
        parseThread.start();
    }
}
