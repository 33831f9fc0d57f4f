/*
 * Lazily created shared store for the user's auth cookie, kept both as a header string and as an
 * Apache CookieStore, plus an HttpTool. setCOOKIE fills both forms and persists the header to
 * DateUserPrefs. clearCOOKIE empties memory only, so getCOOKIE then falls back to the saved value.
 */
package com.prilavia.date.state;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.http.HttpTool;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.dirctory.DataOptionUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class UserCookieStore {
    private static UserCookieStore instance;

    //用户cookie
    public String cookieHeader = "";
    //用户httptool
    private HttpTool httpTool;
    //用户cookieStore
    public CookieStore cookieStore;

    private UserCookieStore() {
    }

    public static UserCookieStore getInstance() {
        if (instance == null) {
            instance = new UserCookieStore();
        }
        return instance;
    }

    public final void clearCOOKIE() {
        cookieHeader = "";
        clearCookieStore();
    }

    public final void clearCookieStore() {
        if(cookieStore != null) {
            cookieStore.clear();
        }
    }

    /**
     * Checks in order: the in-memory header, then the saved preference unless it reads "empty",
     * then the cookie read by DataOptionUtils.
     */
    public final String getCOOKIE() {
        return cookieHeader.equals("") ? (DateUserPrefs.getPRILAVIA_DATE_USER_COOKIE().equals("empty") ?
                DataOptionUtils.readUserCookie(PrilaviaDateApplication.getInstance()) :
                DateUserPrefs.getPRILAVIA_DATE_USER_COOKIE()) : cookieHeader;
    }

    public final CookieStore getCookie_store() {
        return cookieStore;
    }

    public final HttpTool getHttptool() {
        return httpTool;
    }

    public final void setCOOKIE(CookieStore data) {

        cookieStore = data;
        // Only the first cookie is used; an empty store throws IndexOutOfBoundsException and a
        // cookie of another type throws ClassCastException.
        BasicClientCookie cookie = (BasicClientCookie) data.getCookies().get(0);
        // For example, value abc, path / and domain d give "XQAuthCookie=abc;path=/;domain=d".
        cookieHeader = "XQAuthCookie=" + cookie.getValue() + ";path=" + cookie.getPath() + ";domain=" + cookie.getDomain();
        DateUserPrefs.saveRegisterValue(DateUserPrefs.PRILAVIA_DATE_USER_COOKIE, cookieHeader);
        Logger.d("setCOOKIE", "cookie saved");
    }

    public final void setCookie_store(CookieStore data) {
        cookieStore = data;
    }

    public final void setHttptool(HttpTool data) {
        httpTool = data;
    }
}
