package com.prilavia.date.activity;

/**
 * Fetches the profile again for the activity, on this background thread.
 */
final class ScheduledRefreshThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    ScheduledRefreshThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        new ProfileInfoFetchThread(activity).run();
    }
}
