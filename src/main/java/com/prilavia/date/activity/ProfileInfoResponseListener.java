/*
 * Hands each successful homepage response to a new ProfileInfoParseThread and starts it, so
 * parsing runs outside the response callback.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;

final class ProfileInfoResponseListener implements Response.Listener<String> {
    final ProfileInfoFetchThread owner;

    ProfileInfoResponseListener(final ProfileInfoFetchThread prmOwner) {
        this.owner = prmOwner;
    }

    @Override
    public final void onResponse(final String response) {
        new ProfileInfoParseThread(this, response).start();
    }
}
