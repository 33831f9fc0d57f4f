/*
 * Requests the user's credited status from userCreditedApi for the activity's userId and parses
 * the reply into the shared userProfile. The success callback starts a second thread that runs
 * UserAuthenInfoParser and reports back only by posting 7501 or 728 to the activity's
 * messageHandler. The error callback instead dismisses the progress dialog and shows the network
 * toast.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;

final class AuthenInfoFetchThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    AuthenInfoFetchThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        super.run();
        String url = ApiUrls.userCreditedApi;
        HttpParams params = new HttpParams();
        params.put("userId", activity.userId);
        // The request is only queued here: run() returns at once and one of the two listeners
        // fires later.
        HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread() {
                    @Override
                    public final void run() {
                        Logger.d("DateUserProfilePageV3Activity", response);
                        Logger.d("DateUserProfilePageV3Activity", "onResponse__#3");
                        try {
                            // A parser result of 0 posts 7501; any other result, or an exception
                            // thrown while parsing, posts 728, so each successful response ends in
                            // one of the two messages.
                            if (AuthenInfoFetchThread.this.activity.userAskParser.UserAuthenInfoParser(
                                    response, AuthenInfoFetchThread.this.activity.userProfile) == 0) {

                                AuthenInfoFetchThread.this.activity.messageHandler.sendEmptyMessage(7501);
                            } else {
                                AuthenInfoFetchThread.this.activity.messageHandler
                                        .sendEmptyMessage(728);
                            }
                        } catch (Exception e) {
                            AuthenInfoFetchThread.this.activity.messageHandler
                                    .sendEmptyMessage(728);
                        }
                    }
                }.start();
            }

        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                // No handler message is sent on a network failure, so this cleanup is the only
                // reaction to it.
                AuthenInfoFetchThread.this.activity.progressDialogBuilder.dismiss();
                ToastUtils.toastNetError();
            }
        });
    }
}
