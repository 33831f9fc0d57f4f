/*
 * Volley error listener whose callback is empty: a failed request it is attached to produces no
 * dialog dismissal, no toast and no handler message.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorIgnoringListener implements Response.ErrorListener {
    final DateUserProfilePageV3Activity activity;

    ErrorIgnoringListener(final DateUserProfilePageV3Activity prmActivity) {
        this.activity = prmActivity;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {

    }

}
