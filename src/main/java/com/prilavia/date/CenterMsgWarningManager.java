package com.prilavia.date;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.date.utils.Logger;
import com.easemob.chat.EMChatManager;

public final class CenterMsgWarningManager {

    final static private String TAG = "CenterMsgWarningManager";
    private static ImageView currentImageView;
    private static Handler homeHandler;

    static private CenterMsgWarningManager instance;

    static public CenterMsgWarningManager getInstance() {

        return instance == null ? new CenterMsgWarningManager() : instance;
    }


    //Warning Icon control
    public final void addCurrentImageView(ImageView imgView) {

        currentImageView = imgView;
    }

    public final void addHomeHandler(Handler _handler) {

        homeHandler = _handler;
    }

    public final void newMsgCome() {
        Logger.d(TAG, "newMsgCome");
        DateUserPrefs.setDateUserUnReadItemCount(EMChatManager.getInstance().getAllConversations().size());
        DateUserPrefs.setMenuCenterHaveMsg(true);
    }

    public final boolean isCenterHaveMsg() {
        return DateUserPrefs.isMenuCenterHaveMsg();
    }

    public final void resetIcon() {
        Logger.d(TAG, "resetIcon-->" + DateUserPrefs.getDateUserUnReadItemCount());
        if (homeHandler != null) {
            if (DateUserPrefs.getDateUserUnReadItemCount() == 0) {
                // asks the home screen to reset its menu icon
                homeHandler.sendEmptyMessage(1011);
                DateUserPrefs.setMenuCenterHaveMsg(false);
            }
        }
    }

    public final void closeIcon() {
        if (currentImageView != null) {
            if (currentImageView.getVisibility() == View.VISIBLE) {
                currentImageView.setVisibility(View.INVISIBLE);
                DateUserPrefs.setMenuCenterHaveMsg(false);
            }
        }
    }

    public final Handler getHomeHandler() {
        return homeHandler;
    }
}
