/*
 * Exercises the home's likes tab against the replacement server. Each test logs in as a seeded
 * member, often changing the server's users, likes or profile first, opens the home with a PushTag
 * extra, then polls with AppRun.idleUntil until the fragments' lists, visible texts or dialogs
 * show the change. The helpers sum grouped list entries and search visible texts, so each
 * assertion waits for asynchronous loading instead of reading state at once.
 */
package com.prilavia.date.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;
import com.prilavia.date.utils.PrilaviaAuthenticateDialog;
import com.prilavia.date.state.AlertSettings;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The likes tab: whom I like, who likes me, both; and the badges a like push lights. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    /**
     * The replacement server's users are read and changed directly, so a test can set up likes,
     * profiles and matchmaking without going through the app.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * The tests pass 202 before reading the likes-me list and 201 before reading the my-like list.
     */
    private static HomeActivity likeTab(String phone, String password, int pushTag) throws Exception {
        return (HomeActivity) AppRun.launch(AppRun.startLoggedIn(phone, password).putExtra("PushTag", pushTag));
    }

    /**
     * Adds up the sizes of all groups in the fragment's grouped map, so the result is the number
     * of likers however they are grouped; an empty map gives 0.
     */
    private static int count(LikeMeFragment list) {
        int count = 0;
        for (List<DateMatch> group : list.groupedItems.values()) {
            count += group.size();
        }
        return count;
    }

    /**
     * Polls for up to ten seconds until the texts under root contain this exact string; on timeout
     * it returns false, so the assertion fails instead of hanging.
     */
    private static boolean shows(View root, String text) throws InterruptedException {
        return AppRun.idleUntil(() -> AppRun.texts(root).contains(text), 10000);
    }

    @Test
    public void eachListShowsTheLikesTheServerHolds() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        home.findViewById(R.id.like_rb).performClick();
        View root = home.getWindow().getDecorView();
        // This seeded member likes nobody yet, so the my-like list shows its empty-state message.
        assertTrue(shows(root, "暂时还没有你喜欢的人哦！"));
        home.findViewById(R.id.like_me_rb).performClick();
        // Switching to the likes-me list must bring in both seeded members who like this account.
        assertTrue(shows(root, "李娜"));
        assertTrue(shows(root, "赵敏"));
    }

    @Test
    public void aLikePushLightsTheBadgesAndOpeningTheListClearsThem() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        Application app = RuntimeEnvironment.getApplication();
        UMessage push = new UMessage();
        // The push message is built by hand with builder id 2 and the messageType and messageValue
        // extras; getNotification runs the handler's receive path, and the next line checks that
        // it set the likes-me flag.
        push.builder_id = 2;
        push.extra = new HashMap<>();
        push.extra.put("messageType", "200");
        push.extra.put("messageValue", "2");
        PushAgent.getInstance(app).getMessageHandler().getNotification(app, push);
        assertTrue(AlertSettings.getSelf().isLikeMe());

        home.findViewById(R.id.like_rb).performClick();
        // A second of idling lets the like tab settle before the likes-me sub-tab is tapped;
        // opening that list is what clears the flag.
        AppRun.idleUntil(() -> false, 1000);
        home.findViewById(R.id.like_me_rb).performClick();
        assertTrue(AppRun.idleUntil(() -> !AlertSettings.getSelf().isLikeMe(), 10000));
        assertFalse(AlertSettings.getSelf().isLikeMe());

        // a tapped like push of any other value opens the recommendations
        push.extra.put("messageValue", "3");
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, push);
        assertEquals(100, AppRun.nextStarted(5000).getIntExtra("PushTag", -1));
    }

    @Test
    public void theLikesMeListPullsToRefreshLoadsTheNextPageAndOpensAProfile() throws Exception {
        HomeActivity home = likeTab("13800000001", "secret1", 202);
        LikeMeFragment list = home.likeFragment.likeMeFragment;
        // The seed gives this member two likers before any more are added.
        assertTrue(AppRun.idleUntil(() -> count(list) == 2, 10000));
        User me = server.findUser("13800000001");
        // Ten more members each like this account; for i = 0 to 9 the day part of the time cycles
        // 1, 2, 3, so the likes fall into three day groups.
        for (int i = 0; i < 10; i++) {
            User other = server.addUser("1390000000" + i, "x", "date", new JSONObject().put("nickName", "会员" + i).put("gender", 0));
            other.likes.put(me.id, new User.Like(1, "2026-01-0" + (i % 3 + 1) + " 10:00:00"));
        }
        list.refreshData();
        // After the refresh the list holds 10 of the 12 likers, so the first page has ten entries
        // and the other two arrive only when the next page is requested.
        assertTrue(AppRun.idleUntil(() -> count(list) == 10 && !list.loading, 10000));
        // the list comes to rest with its footer, after the last group, in view
        ListView atEnd = new ListView(home) {
            @Override
            public int getLastVisiblePosition() {
                return list.groupedItems.size();
            }
        };
        shadowOf(list.listRefresh.getRefreshableView()).getOnScrollListener()
                .onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppRun.idleUntil(() -> count(list) == 12, 10000));

        // findViewById returns the first matching photo view in the window, so this clicks the
        // first liker shown.
        home.findViewById(R.id.like_head_iv).performClick();
        Intent profile = AppRun.nextStarted(10000);
        assertEquals(PrefferUserActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aListOfExactlyOnePageAsksForNoFurtherPage() throws Exception {
        // The ten likes are made before the tab opens, so the first load already holds exactly one
        // page of ten spread over three day groups.
        User me = server.findUser("13800000001");
        for (int i = 0; i < 10; i++) {
            User other = server.addUser("1390000001" + i, "x", "date", new JSONObject().put("nickName", "会员" + i).put("gender", 0));
            me.likes.put(other.id, new User.Like(1, "2026-01-0" + (i % 3 + 1) + " 10:00:00"));
        }
        LikeMyLikeFragment list = likeTab("13800000001", "secret1", 201).likeFragment.myLikeFragment;
        assertTrue(AppRun.idleUntil(() -> list.groupNames.size() == 3, 10000));
        AppRun.idleUntil(() -> false, 500);
        assertTrue(list.loading); // the 10 of 10 are in: no scroll asks for page 2
    }

    @Test
    public void aNonMembersTapOnALikersPhotoLandsOnTheLockThatLeadsToTheServices() throws Exception {
        HomeActivity home = likeTab("13800000001", "secret1", 202);
        assertTrue(AppRun.idleUntil(() -> count(home.likeFragment.likeMeFragment) == 2, 10000));
        // The short idle lets the grid lay out, so the tap has a real position to land on.
        AppRun.idleUntil(() -> false, 300);
        // a tap on the photo's place reaches the view on top there
        // the second one's photo, the one in sight on this screen
        ViewGroup members = home.likeFragment.likeMeFragment.getView().findViewById(R.id.like_child_gv);
        // AppRun.tap takes fractions of the view's size, so 0.5 and 0.5 aim at the photo's centre.
        AppRun.tap(members.getChildAt(1).findViewById(R.id.like_head_iv), 0.5f, 0.5f);
        assertEquals(UserServicePageActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void anUnverifiedMemberGetsTheRealNameDialogOverTheList() throws Exception {
        // Clearing isRealname in the server's profile before login makes the logged-in member
        // unverified; the wait then needs the real-name dialog to be both the latest dialog and
        // showing.
        server.findUser("13800000001").profile.put("isRealname", false);
        likeTab("13800000001", "secret1", 201);
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrilaviaAuthenticateDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void aMatchmakerAskedForALikedMemberMakesItsStatusInProgress() throws Exception {
        server.findUser("13800000002").matchmaking.clear(); // the seed's request for the liked member is not there yet
        HomeActivity home = likeTab("13800000002", "secret2", 201);
        // The count is read right after launch, and the check below expects exactly one more
        // request after the dialog's OK.
        int asked = server.findUser("13800000002").matchmaking.size();
        assertTrue(AppRun.idleUntil(() -> home.findViewById(R.id.like_statue_btn) != null, 10000));
        // The first status button in the window belongs to the first liked member; clicking it
        // opens a dialog whose OK button sends the matchmaking request.
        home.findViewById(R.id.like_statue_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(shows(home.getWindow().getDecorView(), "牵线中"));
        assertEquals(asked + 1, server.findUser("13800000002").matchmaking.size());
        // The first item of the first group is that member, and its status string must have
        // changed to the in-progress value once the request is made.
        assertEquals("56", home.likeFragment.myLikeFragment.groupedItems.values().iterator().next().get(0).getStatus());
    }
}
