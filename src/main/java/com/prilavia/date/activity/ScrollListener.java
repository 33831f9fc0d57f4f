/*
 * Reacts to each scroll change by calling handleScroll on middleSelectorRoot. While profileShown
 * is false it also slides the bottom bar out on downward scrolls and back in on upward ones, and
 * selectorFromBottom picks which view moves: sendMsgLayout or bottomChoiceSelector.
 */
package com.prilavia.date.activity;

import com.prilavia.date.widgets.ObservableScrollView;

final class ScrollListener implements ObservableScrollView.ScrollViewListener {
    final DateUserProfilePageV3Activity activity;

    ScrollListener(final DateUserProfilePageV3Activity prmActivity) {
        this.activity = prmActivity;
    }

    @Override
    public final void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        activity.handleScroll(activity.middleSelectorRoot);
        if (activity.profileShown != true) {

            // Moves of 5 or less in either direction are ignored: t going from 100 to 106 hides
            // the bar, while 100 to 95 does nothing.
            if (t - oldt > 5) {
                if (activity.profileShown != true) {
                    if (!activity.selectorAnimating) {
                        if (activity.selectorFromBottom) {
                            activity.sendMsgLayout.startAnimation(activity.pushDownOutAnim);
                        } else {
                            activity.bottomChoiceSelector
                                    .startAnimation(activity.pushDownOutAnim);
                        }
                        // selectorAnimating records that the out-animation has started, so further
                        // downward scrolls don't restart it and an upward scroll plays the
                        // in-animation once per hide.
                        activity.selectorAnimating = true;
                    }
                }
            } else if (t - oldt < -5) {

                {
                    if (activity.profileShown != true) {
                        if (activity.selectorAnimating) {
                            if (activity.selectorFromBottom) {
                                activity.sendMsgLayout.startAnimation(activity.pushDownInAnim);
                            } else {
                                activity.bottomChoiceSelector
                                        .startAnimation(activity.pushDownInAnim);
                            }
                            activity.selectorAnimating = false;
                        }
                    }
                }
            }
        }
    }
}
