/*
 * Parses one homepage response away from the callback's thread, filling the activity's userProfile
 * through UserProfileInfoParser, then posts 7501 to messageHandler when the parser returns 0.
 */
package com.prilavia.date.activity;

import com.prilavia.date.utils.Logger;

final class ProfileInfoParseThread extends Thread {
    final ProfileInfoResponseListener owner;
    private final String response;

    ProfileInfoParseThread(final ProfileInfoResponseListener prmOwner, 
            final String prmResponse) {
        super();
        this.response = prmResponse;
        this.owner = prmOwner;
    }

    @Override
    public final void run() {
        Logger.d("DateUserProfilePageV3Activity", response);
        Logger.d("DateUserProfilePageV3Activity", "onResponse__#2");
        try {
            // Any other return value, or any exception during parsing, posts 728, so the activity
            // learns the outcome only through one of these two messages.
            if (owner.owner.activity.userAskParser.UserProfileInfoParser(response,
                    owner.owner.activity.userProfile) == 0) {
                owner.owner.activity.messageHandler.sendEmptyMessage(7501);
            } else {
                owner.owner.activity.messageHandler.
                sendEmptyMessage(728);
            }
        } catch (Exception e) {
            owner.owner.activity.messageHandler.sendEmptyMessage(
                    728);
        }
    }
}
