package com.prilavia.date.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prilavia.date.AppRun;
import com.prilavia.date.fragments.PreferredFragment;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen after a login and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.shared();
    }

    @Test
    public void homeOpensOnTheRecommendations() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        assertTrue(home instanceof HomeActivity);
        AppRun.idleUntil(() -> false, 2000);
        assertTrue(((HomeActivity) home).getContentFragment() instanceof PreferredFragment);
        assertTrue(((HomeActivity) home).getContentFragment().getView().isShown());
        System.out.println("PROBE " + AppRun.texts(home.getWindow().getDecorView()));
        AppRun.screenshot(home.getWindow().getDecorView(), "probe");
    }
}
