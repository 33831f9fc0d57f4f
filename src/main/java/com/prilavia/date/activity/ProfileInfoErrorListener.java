/*
 * Handles a failed homepage request from ProfileInfoFetchThread by dismissing the owning
 * activity's progress dialog and showing the network error toast; no handler message is posted.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.utils.ToastUtils;

final class ProfileInfoErrorListener implements Response.ErrorListener {
    final ProfileInfoFetchThread owner;

    ProfileInfoErrorListener(final ProfileInfoFetchThread prmOwner) {
        this.owner = prmOwner;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        owner.activity.progressDialogBuilder.dismiss();
        ToastUtils.toastNetError();
    }
}
