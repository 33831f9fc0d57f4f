/*
 * Lazily created shared holder for two SharedPreferences references, phoneSP and userSP; it never
 * opens files itself, so each getter returns null until its setter runs, and AlertSettings both
 * reads and replaces the user one.
 */
package com.prilavia.date.state;

import android.content.SharedPreferences;

public final class PreferenceHolder {
    private static PreferenceHolder instance = null;

    private SharedPreferences phoneSP;

    private SharedPreferences userSP;

    private PreferenceHolder() {
    }

    public static PreferenceHolder getInstance() {
        if (instance == null) {
            instance = new PreferenceHolder();
        }
        return instance;
    }

    public final SharedPreferences getPhoneSP() {
        return phoneSP;
    }

    public final SharedPreferences getUserSP() {
        return userSP;
    }

    public final void setPhoneSP(SharedPreferences sp) {
        phoneSP = sp;
    }

    public final void setUserSP(SharedPreferences sp) {
        userSP = sp;
    }

}
