/*
 * Keeps two alert switches for the current user, both-love and like-me, plus an overall flag that
 * the open and close calls keep equal to either switch being on. initUser must run first to load
 * the switches from the user preferences held by PreferenceHolder. Each open or close call updates
 * memory and notifies observers with no argument on the calling thread. It then starts a
 * background thread that writes only the changed key. The two save methods share saveLock and the
 * same recovery path, which reloads or rebuilds the per-user preferences file when the first write
 * fails.
 */
package com.prilavia.date.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.DateUserPrefs;

import java.util.Observable;

public final class AlertSettings extends Observable {
    private static AlertSettings instance;
    /**
     * Points at the user preferences file; null until initUser runs, and save threads may replace
     * it during recovery.
     */
    private SharedPreferences userSP;
    /**
     * True exactly when bothLove or likeMe is true, after initUser and after each open or close
     * call.
     */
    private boolean alertEnabled;

    private boolean likeMe;
    private boolean bothLove;
    /**
     * Shared by both save threads, so only one of them writes or replaces userSP at a time.
     */
    private final Object saveLock = new Object();

    public static AlertSettings getSelf() {
        if (instance == null) {
            instance = new AlertSettings();
        }
        return instance;
    }

    /**
     * Clears the overall flag only if like-me is also off; for example, with both on,
     * closeBothLove leaves alerts enabled with like-me alone.
     */
    public final void closeBothLove() {
        bothLove = false;
        // 如果两个都关
        if (!likeMe) {
            alertEnabled = false;
        }
        setChanged();
        notifyObservers();
        saveBothLoveAlert(bothLove);
    }

    /**
     * Mirror of closeBothLove: the overall flag drops only when both-love is already off.
     */
    public final void closeLikeMe() {
        likeMe = false;
        // 如果两个都关
        if (!bothLove) {
            alertEnabled = false;
        }
        setChanged();
        notifyObservers();
        saveLikeMeAlert(likeMe);
    }

    /**
     * The user preferences must be set in PreferenceHolder first, or the first userSP.getBoolean throws. Missing keys
     * read as false, which leaves alertEnabled false.
     */
    public final void initUser() {
        userSP = PreferenceHolder.getInstance().getUserSP();
        bothLove = userSP.getBoolean("like_alert_both_love", false);
        likeMe = userSP.getBoolean("like_alert_like_me", false);
        alertEnabled = (bothLove || likeMe) ? true : false;
    }

    public final boolean isAlert() {
        return alertEnabled;
    }

    public final boolean isBothLove() {
        return bothLove;
    }

    public final boolean isLikeMe() {
        return likeMe;
    }

    /**
     * Opening either switch always enables alerts, whatever the other switch holds.
     */
    public final void openBothLove() {
        bothLove = true;
        alertEnabled = true;
        setChanged();
        notifyObservers();
        saveBothLoveAlert(bothLove);
    }

    public final void openLikeMe() {
        likeMe = true;
        alertEnabled = true;
        setChanged();
        notifyObservers();
        saveLikeMeAlert(likeMe);
    }

    /**
     * Each call starts its own thread because commit writes synchronously. Writes hold saveLock and
     * store the current value, so the last write matches memory. If the first write throws, for example while userSP is still
     * null, the preferences are fetched again and the write is retried once.
     */
    private void saveBothLoveAlert(boolean like) {
        new Thread() {
            @Override
            public final void run() {
                synchronized (saveLock) {
                try {
                    Editor editor = userSP.edit();
                    editor.putBoolean("like_alert_both_love", bothLove);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // reload the user's preferences and retry the write
                    try {
                        userSP = PreferenceHolder.getInstance().getUserSP();
                        // No user preferences are held yet, so the file is located from the user
                        // id.
                        if (userSP == null) {
                            int userId = PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId();
                            // An id of -1 falls back to the id saved in DateUserPrefs; the saved
                            // value "empty" ends the thread without writing.
                            if (userId == -1) {
                                String uid = DateUserPrefs.getPRILAVIA_DATE_USER_ID();
                                if (uid.equals("empty")) {
                                    return;
                                } else {
                                    // A non-numeric saved id throws here and is caught below, so
                                    // the write is skipped.
                                    userId = Integer.parseInt(uid);
                                }
                            }
                            // For example, user 123 gives "prilavia_date_user_sf_123".
                            String userFileName = "prilavia_date_user_sf_" + userId;
                            // The rebuilt preferences are stored in PreferenceHolder as well as
                            // here, so later saves and initUser calls reuse the same file.
                            SharedPreferences sharedPreferences = PrilaviaDateApplication.getInstance().getSharedPreferences(userFileName, Context.MODE_PRIVATE);
                            PreferenceHolder.getInstance().setUserSP(sharedPreferences);
                            userSP = sharedPreferences;
                            Editor editor = userSP.edit();
                            editor.putBoolean("like_alert_both_love", bothLove);
                            editor.commit();
                        } else {
                            // The holder already had preferences, so the write is retried once
                            // with those.
                            Editor editor = userSP.edit();
                            editor.putBoolean("like_alert_both_love", bothLove);
                            editor.commit();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                }
            }
        }.start();
    }

    /**
     * Same flow as saveBothLoveAlert, applied to the like-me key: a thread takes saveLock and
     * writes likeMe, and on failure it reloads or rebuilds the user preferences and retries once.
     */
    private void saveLikeMeAlert(boolean like) {
        new Thread() {
            @Override
            public final void run() {
                synchronized (saveLock) {
                try {
                    Editor editor = userSP.edit();
                    editor.putBoolean("like_alert_like_me", likeMe);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // reload the user's preferences and retry the write
                    try {
                        userSP = PreferenceHolder.getInstance().getUserSP();
                        if (userSP == null) {
                            int userId = PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId();
                            if (userId == -1) {
                                String uid = DateUserPrefs.getPRILAVIA_DATE_USER_ID();
                                // As in the other save path, "empty" means no saved user id, so
                                // nothing is written.
                                if (uid.equals("empty")) {
                                    return;
                                } else {
                                    userId = Integer.parseInt(uid);
                                }
                            }
                            String userFileName = "prilavia_date_user_sf_" + userId;
                            SharedPreferences sharedPreferences = PrilaviaDateApplication.getInstance().getSharedPreferences(userFileName, Context.MODE_PRIVATE);
                            PreferenceHolder.getInstance().setUserSP(sharedPreferences);
                            userSP = sharedPreferences;
                            Editor editor = userSP.edit();
                            editor.putBoolean("like_alert_like_me", likeMe);
                            editor.commit();
                        } else {
                            Editor editor = userSP.edit();
                            editor.putBoolean("like_alert_like_me", likeMe);
                            editor.commit();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                }
            }
        }.start();
    }
}
