/*
 * Robolectric tests of the home screen after a login: the first tab shown, switching tabs, exiting
 * with two back presses, a push for an account of type two, and the photo dialog for a member with
 * no approved photo. Each test starts from the shared replacement server and a login through
 * AppRun, and reads the fragment the home screen shows or the latest dialog.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.fragments.LikeFragment;
import com.prilavia.date.fragments.MatchFragment;
import com.prilavia.date.fragments.PreferredFragment;
import com.prilavia.date.fragments.PrilaviaServiceCenterFragmentV3;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen after a login and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    @Test
    public void homeOpensOnTheRecommendations() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        assertTrue(home instanceof HomeActivity);
        // Lets 2000 ms pass so the first tab's fragment is in place and shown.
        AppRun.idleUntil(() -> false, 2000);
        assertTrue(((HomeActivity) home).getContentFragment() instanceof PreferredFragment);
        assertTrue(((HomeActivity) home).getContentFragment().getView().isShown());
    }

    @Test
    public void theBottomBarSwitchesTabsAndBackTwiceExits() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        // Each tab click is followed by a 500 ms wait before the content fragment is checked.
        home.findViewById(R.id.like_rb).performClick();
        AppRun.idleUntil(() -> false, 500);
        assertTrue(home.getContentFragment() instanceof LikeFragment);
        // the matchmaking tab is the service centre unless the service account is of type 2
        home.findViewById(R.id.match_rb).performClick();
        AppRun.idleUntil(() -> false, 500);
        assertTrue(home.getContentFragment() instanceof PrilaviaServiceCenterFragmentV3);

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast within 1000 ms and must not finish the screen.
        assertTrue(AppRun.toastShows("再按一次退出程序", 1000));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back press finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPushOpensTheMatchmakingTabOfATypeTwoAccount() throws Exception {
        // This member's service account is of type two, so the push opens MatchFragment instead of
        // the service centre.
        Intent intent = AppRun.startLoggedIn("13800000002", "secret2").putExtra("PushTag", 400);
        HomeActivity home = (HomeActivity) AppRun.launch(intent);
        AppRun.idleUntil(() -> false, 500);
        assertTrue(home.getContentFragment() instanceof MatchFragment);
    }

    @Test
    public void aMemberWithNoApprovedPhotoGetsThePhotoDialog() throws Exception {
        for (User.Photo photo : server.findUser("13800000003").photos) {
            // Every photo of the member is set to status 0 before the login, leaving none
            // approved.
            photo.status = 0;
        }
        AppRun.launch(AppRun.startLoggedIn("13800000003", "secret3"));
        // Waits up to 5 s for a showing dialog that holds the photo warning text.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_photo_warning_content_msg) != null, 5000));
    }
}
