package com.prilavia.date.activity;

/**
 * Runs reloadProfile for the activity on this background thread.
 */
final class ScheduledRefreshThread extends Thread {
    final DateUserProfilePageV3Activity activity;

    ScheduledRefreshThread(final DateUserProfilePageV3Activity prmActivity) {
        super();
        this.activity = prmActivity;
    }

    @Override
    public final void run() {
        DateUserProfilePageV3Activity.reloadProfile(activity);
    }
}
