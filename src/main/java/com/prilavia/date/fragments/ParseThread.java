/*
 * Parses the service-info JSON on its own thread, stores the result as the application's userBean,
 * then posts message 1001 to the fragment's handler.
 */
package com.prilavia.date.fragments;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.utils.Utils;

final class ParseThread extends Thread {

    final MatchMakerResponseListener listener;

    private final String json;

    ParseThread(MatchMakerResponseListener listener, String json) {
        super();
        this.listener = listener;
        this.json = json;
    }

    @Override
    public final void run() {

        // The bean is written before 1001 is sent, so the handler reads the new total when it
        // runs.
        PrilaviaDateApplication.getInstance().userBean = Utils.parserXQServiceBean(json);
        listener.owner.messageHandler.sendEmptyMessage(1001);
    }
}
