/*
 * Checks the daily recommendation card on the logged-in home against the shared ReplacementServer.
 * Each test waits for the title to show the first member of a batch and acts on the card through
 * its buttons. It then checks the title count, the dialog or fragment that takes the card's place,
 * and the likes and reports the server recorded. Tests change server state in place, such as a
 * profile's isRealname flag, before logging in.
 */
package com.prilavia.date.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The daily recommendations: one member at a time, like and dislike, the next batch, the end of the day. */
@RunWith(RobolectricTestRunner.class)
public class PreferredTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * Fails the test unless the title reaches "优选(1/" within 10 seconds, so every test starts on
     * the first member of a batch.
     */
    private Activity home(String phone, String password) throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn(phone, password));
        TextView title = (TextView) home.findViewById(R.id.preferred_title_tv);
        assertTrue(AppRun.idleUntil(() -> title.getText().toString().startsWith("优选(1/"), 10000));
        return home;
    }

    private boolean titleShows(Activity home, String text) throws InterruptedException {
        // The title view is looked up again on every poll, and contentEquals compares the string
        // with the view's CharSequence directly.
        return AppRun.idleUntil(() -> text.contentEquals(((TextView) home.findViewById(R.id.preferred_title_tv)).getText()), 10000);
    }

    @Test
    public void likesAndDislikesGoToTheServerUntilTheCountdown() throws Exception {
        Activity home = home("13800000001", "secret1");
        User me = server.findUser("13800000001");
        String first = ((TextView) home.findViewById(R.id.preferred_user_name_tv)).getText().toString();
        // A like is stored as value 1 under the liked member's id in the viewer's likes map.
        home.findViewById(R.id.preferred_like_iv).performClick();
        assertTrue(titleShows(home, "优选(2/3)"));
        assertEquals(1, me.likes.get(server.findUser("13800000002").id).value);
        assertEquals("李娜", first);

        // the second is the last of the first batch: the dislike brings the next batch
        home.findViewById(R.id.preferred_not_like_iv).performClick();
        assertTrue(titleShows(home, "优选(3/3)"));
        // A dislike is stored too, with value 0, so likes holds one entry per member acted on,
        // three after the third action.
        assertEquals(0, me.likes.get(server.findUser("13800000003").id).value);

        home.findViewById(R.id.preferred_like_iv).performClick();
        // After the last member of the day the card area is replaced by the countdown fragment.
        assertTrue(AppRun.idleUntil(() -> ((HomeActivity) home).fragmentManager.findFragmentById(R.id.preferred_fragment_fl)
                instanceof Fragment_CountDown, 10000));
        assertEquals(3, me.likes.size());
    }

    @Test
    public void aLikeOfAVerifiedMemberByAnUnverifiedOneShowsTheRealNameDialog() throws Exception {
        // Marks the viewer unverified on the server before login, so the first like meets the
        // shown member's verified-only rule.
        server.findUser("13800000001").profile.put("isRealname", false);
        Activity home = home("13800000001", "secret1");
        home.findViewById(R.id.preferred_like_iv).performClick();
        // Waits for a dialog that has the verified-title view, since another dialog may be the
        // latest one meanwhile.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title2_verified_tv) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("李娜 只查看完成实名认证的会员", ((TextView) dialog.findViewById(R.id.title2_verified_tv)).getText().toString());
        dialog.dismiss();
        // Dismissing the dialog still moves the card on to the second member.
        assertTrue(titleShows(home, "优选(2/3)"));
    }

    @Test
    public void anIncompleteProfileEndsTheDayOnItsGateToTheProfileSettings() throws Exception {
        // the partner account has no home town: its profile is not complete
        Activity home = home("zhiyin_zhao", "partner6");
        home.findViewById(R.id.preferred_like_iv).performClick();
        assertTrue(AppRun.idleUntil(() -> ((HomeActivity) home).fragmentManager.findFragmentById(R.id.preferred_fragment_fl)
                instanceof PerfectInformationFragment, 10000));
        // A short idle so the gate's button is laid out before it is clicked.
        AppRun.idleUntil(() -> false, 300);
        home.findViewById(R.id.perfect_information_btn).performClick();
        assertEquals(UserSettingProflieActivity.class.getName(), AppRun.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void aReportReachesTheServerAndTheScreenSaysSo() throws Exception {
        Activity home = home("13800000001", "secret1");
        home.findViewById(R.id.preferred_more_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the swindle reason and confirming sends the report; the server then maps the
        // reported member's id to the value 3.
        dialog.findViewById(R.id.btn_dialog_swindle).performClick();
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(AppRun.toastShows("举报成功", 10000));
        assertEquals(Collections.singletonMap(server.findUser("13800000002").id, 3), server.findUser("13800000001").reports);
    }
}
