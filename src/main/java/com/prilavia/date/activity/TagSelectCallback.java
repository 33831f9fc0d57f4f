/*
 * Handles a category picked in the tag dialog: it stores the tag as the activity's askTag, scrolls
 * to askScrollStart, shows a progress dialog and loads page 1 of that category.
 */
package com.prilavia.date.activity;

import com.prilavia.date.listener.SwitchQueTagListener;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.Logger;

final class TagSelectCallback implements SwitchQueTagListener {
    final TagListResponseListener owner;

    TagSelectCallback(final TagListResponseListener prmOwner) {
        this.owner = prmOwner;
    }

    @Override
    public final void OnSwitchTag(final String tag) {
        Logger.d("DateUserProfilePageV3Activity", tag + "<---");
        this.owner.activity.askTag = tag;
        this.owner.activity.scrollView.scrollTo(0, this.owner.activity.askScrollStart);
        // The dialog builder is created on first use and reused for later picks.
        if (this.owner.activity.progressDialogBuilder == null) {
            this.owner.activity.progressDialogBuilder = new PrilaviaProgressDialog.Builder(
                    this.owner.activity);
        }
        this.owner.activity.progressDialogBuilder.show();
        this.owner.activity.loadAskPage(1, tag, true);
    }

    /**
     * Cancelling leaves askTag and the loaded page unchanged.
     */
    @Override
    public final void OnCancel() {

    }
}
