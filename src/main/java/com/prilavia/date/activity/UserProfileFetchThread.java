/*
 * Fetches the same homepageApi data as ProfileInfoFetchThread but decodes it with Gson into a
 * UserProfileResponse kept in the activity's profileResponse field. Decoding runs on a new thread
 * started from the success callback, which then posts 7501 or 728 to messageHandler. A network
 * failure instead dismisses the progress dialog and shows the network toast.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.been.userprofile.UserProfileResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.google.gson.Gson;

final class UserProfileFetchThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    UserProfileFetchThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        super.run();
        String url = ApiUrls.homepageApi;
        HttpParams params = new HttpParams();
        params.put("userId", activity.userId);
        HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread() {
                    @Override
                    public final void run() {
                        Logger.d("DateUserProfilePageV3Activity", response);
                        Logger.d("DateUserProfilePageV3Activity", "onResponse__#1");
                        try {
                            Gson gson = new Gson();
                            // profileResponse is assigned before any message is posted, so it is
                            // already set when either message is sent; it is overwritten even when
                            // the reply then counts as a failure.
                            UserProfileFetchThread.this.activity.profileResponse = gson.fromJson(
                                    response, UserProfileResponse.class);
                            // Success needs both code 0 and a non-empty result list: code 0 with
                            // an empty list still posts 728.
                            if (UserProfileFetchThread.this.activity.profileResponse.getCode() == 0
                                    && UserProfileFetchThread.this.activity.profileResponse.getResult().size() > 0) {
                                UserProfileFetchThread.this.activity.messageHandler.sendEmptyMessage(7501);

                            } else {
                                UserProfileFetchThread.this.activity.messageHandler
                                        .sendEmptyMessage(728);
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a null result list throws and ends here with 728.
                            UserProfileFetchThread.this.activity.messageHandler
                                    .sendEmptyMessage(728);
                        }
                    }
                }.start();
            }

        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                UserProfileFetchThread.this.activity.progressDialogBuilder.dismiss();
                ToastUtils.toastNetError();
            }
        });
    }
}
