/*
 * Receives the question position chosen through SwitchQuePositionListener and stores it in the
 * activity's answerPosition field, with no check on the value and no other action.
 */
package com.prilavia.date.activity;

import com.prilavia.date.listener.SwitchQuePositionListener;

final class AnswerPositionListener implements SwitchQuePositionListener {
    final DateUserProfilePageV3Activity activity;

    AnswerPositionListener(final DateUserProfilePageV3Activity prmActivity) {
        this.activity = prmActivity;
    }

    @Override
    public final void OnSwitchPosition(final Integer position) {
        activity.answerPosition = position;
    }
}
