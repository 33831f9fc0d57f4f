/*
 * Sends a GET to homepageApi with the activity's userId, handing the reply to
 * ProfileInfoResponseListener and failures to ProfileInfoErrorListener; both reach the activity
 * through this thread's activity field.
 */
package com.prilavia.date.activity;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;

final class ProfileInfoFetchThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    ProfileInfoFetchThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        super.run();

        String url = ApiUrls.homepageApi;

        HttpParams params = new HttpParams();
        params.put("userId", activity.userId);

        // run() only queues the request and then ends.
        HttpRequestUtils.sendRequestByGet(url, params,
                new ProfileInfoResponseListener(this), new ProfileInfoErrorListener(
                        this));
    }
}
