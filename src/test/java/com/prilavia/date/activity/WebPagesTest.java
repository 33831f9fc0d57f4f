/*
 * Walks from the entry screen to the register screen and taps its terms link, then starts two
 * browser activities directly with an address extra. Each page's web view is checked through its
 * Robolectric shadow, which records the last address it was asked to load. The shared replacement
 * server's base address supplies the page given to both browsers.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app web pages load the address they are given. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Idles for half a second with a condition that is never true, giving the page time to call
     * loadUrl before the shadow is read; the result is the last address the web view with this id
     * was asked to load.
     */
    private static String loaded(Activity page) throws Exception {
        AppRun.idleUntil(() -> false, 500);
        return shadowOf((WebView) page.findViewById(R.id.wv_date_webview)).getLastLoadedUrl();
    }

    @Test
    public void theTermsLinkOfTheRegisterScreenAndTheBrowsersLoadTheirPages() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        Activity entry = AppRun.start();
        entry.findViewById(R.id.rl_regest).performClick();
        Activity register = AppRun.launch(AppRun.nextStarted(5000));
        register.findViewById(R.id.service_protected_tv).performClick();
        Activity terms = AppRun.launch(AppRun.nextStarted(5000));
        assertEquals(ServiceProtectedWebBrowserActivity.class, terms.getClass());
        assertEquals("http://act.lovedate.example/2014/0226/", loaded(terms));

        // Any address on the replacement server works here, because only the requested address is
        // compared, not the content served.
        String page = server.getUrl() + "/img/splash.jpg";
        Activity browser = AppRun.launch(new Intent(entry, WebBrowseActivity.class).putExtra("reuqestUrl", page));
        assertEquals(page, loaded(browser));
        Activity local = AppRun.launch(new Intent(entry, LocalWebBrowserActivity.class).putExtra("LOCAL_URL", page));
        assertEquals(page, loaded(local));
    }
}
