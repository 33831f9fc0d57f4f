/*
 * Loads the first page of questions and answers for the activity's userId in the category askTag
 * from showPersonDoneApi. On success it hides askLoadMoreLayout and parses the reply on a new
 * thread with userAskInfoParser into the shared userProfile, then posts 7501 or 728 to
 * messageHandler. On failure it dismisses the progress dialog and shows the network toast.
 */
package com.prilavia.date.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;

/**
 * 描述: 异步加载 question/answer 信息
 */
final class UserAskFetchThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    UserAskFetchThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        super.run();

        String url = ApiUrls.showPersonDoneApi;

        HttpParams params = new HttpParams();
        params.put("userId", activity.userId);
        params.put("tag", activity.askTag);
        // The page is fixed at "1", so this thread fetches the first page no matter what is
        // already loaded.
        params.put("page", "1");
        HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The view change happens in the callback itself, before the parsing thread
                // starts, and does not happen on a network error.
                activity.askLoadMoreLayout.setVisibility(View.GONE);
                new Thread() {
                    @Override
                    public final void run() {
                        Logger.e("DateUserProfilePageV3Activity", response);
                        Logger.d("DateUserProfilePageV3Activity", "onResponse__#4");
                        try {

                            // A result of 0 posts 7501; any other result, or an exception, posts
                            // 728.
                            if (activity.userAskParser.userAskInfoParser(response, true,
                                    activity.userProfile) == 0) {

                                activity.messageHandler
                                        .sendEmptyMessage(7501);

                            } else {
                                activity.messageHandler
                                        .sendEmptyMessage(728);
                            }
                        } catch (Exception e) {
                            activity.messageHandler
                                    .sendEmptyMessage(728);
                        }
                    }
                }.start();
            }

        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                activity.progressDialogBuilder.dismiss();
                ToastUtils.toastNetError();
            }
        });
    }
}
