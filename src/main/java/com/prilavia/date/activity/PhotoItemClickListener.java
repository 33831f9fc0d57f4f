/*
 * Opens the photo browser when an item in the activity's photo list is tapped. It passes the
 * activity's userId, its leaveTag and the full user_photo list, with the tapped position as the
 * starting index.
 */
package com.prilavia.date.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    PhotoItemClickListener(final DateUserProfilePageV3Activity prmActivity) {
        this.activity = prmActivity;
    }

    final DateUserProfilePageV3Activity activity;

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.d("DateUserProfilePageV3Activity", "-->" + position);
        CommonUtils.leaveToPhotoBrowser(this.activity, this.activity.userId, this.activity.leaveTag,
                position, this.activity.userProfile.getUser_photo());
    }
}
