/*
 * Covers the sliding-menu home and the find-love screens against the replacement server. menuHome
 * logs in, opens the menu home and its day's list, and waits for the expected member; the tests
 * then add likes on the server, switch fragments through the menu or tabs, and poll fragment
 * lists, visible texts or view state. One helper finds a tab's fragment by type, and another sends
 * a pull-up gesture as synthetic touch events; one test combines that gesture with switching the
 * shadow network off and on to check that a failed page load can be retried.
 */
package com.prilavia.date.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.activity.FindLoveActivity;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older screens of the home: the sliding-menu home, its day's list and the find-love lists. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    /**
     * The server's users are changed directly to set up likes and profiles before a screen loads
     * them.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * Launches the menu home on top of the logged-in home and taps the priority entry to show the
     * day's list; the assertion inside fails the calling test if the expected name is not visible
     * within ten seconds.
     */
    private static PrilaviaDateHomeActivity menuHome() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        PrilaviaDateHomeActivity menuHome = (PrilaviaDateHomeActivity) AppRun.launch(new Intent(home, PrilaviaDateHomeActivity.class));
        menuHome.findViewById(R.id.priority).performClick();
        // the day's list: 李娜 likes him already, so 王芳 is the one left to rate
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(menuHome.getWindow().getDecorView()).contains("王芳"), 10000));
        return menuHome;
    }

    @Test
    public void theMenuShowsTheDaysListAndSwitchesPages() throws Exception {
        PrilaviaDateHomeActivity home = menuHome();
        // he likes 李娜, who likes him too
        server.findUser("13800000001").likes.put(server.findUser("13800000002").id, new User.Like(1, "2026-12-01 10:00:00"));
        home.findViewById(R.id.love_trace).performClick();
        AppRun.idleUntil(() -> false, 500);
        // The love-trace entry swaps the menu home's main container to the find-love fragment;
        // half a second lets that transaction run.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.slidingmenumain) instanceof PrilaviaFindLoveFragment);
        // its first tab shows and loads the mutual like, and each tab tapped loads its list: 赵敏, who likes him
        assertTrue(AppRun.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Fragment_Find_Love_Both
                && ((Fragment_Find_Love_Both) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).users.size() == 1, 10000));
        assertEquals("李娜", ((Fragment_Find_Love_Both) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).users.get(0).getOppInfo().getNickName());
        home.findViewById(R.id.iv_find_love_likes_me).performClick();
        assertTrue(AppRun.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof Fragment_Find_Love_Likes_Me
                && ((Fragment_Find_Love_Likes_Me) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).users.size() == 1, 10000));
        // nobody is considered: the considered tab asks and shows its empty icon
        home.findViewById(R.id.iv_find_love_my_consider).performClick();
        // The empty view may not exist until the request returns, which is why it is null-checked
        // before its visibility is read.
        assertTrue(AppRun.idleUntil(() -> home.findViewById(R.id.rl_fragment_empty_msg_root) != null
                && home.findViewById(R.id.rl_fragment_empty_msg_root).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void myPageShowsMyProfileBlocksAndTheMonologueISaved() throws Exception {
        server.findUser("13800000001").profile.put("familyDescr", "我".repeat(80)); // long: it shows with its expand button
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        // A controller is kept instead of a plain launch, so the test can pause and resume this
        // activity around the edit, as when another screen covers it and then returns.
        ActivityController<PrilaviaDateHomeActivity> menuHome = Robolectric.buildActivity(PrilaviaDateHomeActivity.class,
                new Intent(home, PrilaviaDateHomeActivity.class)).setup();
        menuHome.get().findViewById(R.id.nriv_menu_user_header).performClick();
        // After the header tap, the profile's first block title appearing shows that the own page
        // has loaded.
        assertTrue(AppRun.idleUntil(() -> menuHome.get().findViewById(R.id.tv_intro_index_1_title) != null
                && "基本信息".contentEquals(((TextView) menuHome.get().findViewById(R.id.tv_intro_index_1_title)).getText()), 10000));
        menuHome.get().findViewById(R.id.rl_user_profile_monologue).performClick();
        Activity edit = AppRun.launch(AppRun.nextStarted(3000));
        // The menu home is paused while the editor is in front and resumed after the save, so the
        // monologue read below must be what the page shows once it is resumed.
        menuHome.pause();
        AppRun.idleUntil(() -> false, 600);
        ((EditText) edit.findViewById(R.id.et_user_monologue)).setText("周末喜欢骑车");
        edit.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.idleUntil(edit::isFinishing, 10000));
        menuHome.resume();
        assertEquals("周末喜欢骑车", ((TextView) menuHome.get().findViewById(R.id.tv_user_profile_monologue_content)).getText().toString());
        assertEquals(View.INVISIBLE, menuHome.get().findViewById(R.id.iv_user_profile_monologue_btn).getVisibility()); // short now
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null
     * while that tab has not been created; callers poll until it is non-null.
     */
    private static <T extends Fragment> T tab(FindLoveActivity findLove, Class<T> type) {
        for (Fragment fragment : findLove.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Drags the list's end up past the footer's height, as a finger does to load the next page. */
    private static void pullUp(View list) {
        // Starts at 90% of the height, moves up four steps of 20% each, 20 ms apart, then lifts
        // 80% above the start; on a 1000 px list that is y 900, 700, 500, 300, 100, and up at 100.
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y - step * list.getHeight() * 0.2f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.8f, 0));
    }

    @Test
    public void aPullUpWithoutNetworkLeavesItsPageForTheNextPull() throws Exception {
        User me = server.findUser("13800000001");
        for (int i = 0; i < 66; i++) { // 22 whom he likes, 22 who like him, 22 both
            // Adding 10 to i keeps the suffix two digits for i up to 65, so every phone number has
            // the same length.
            User other = server.addUser("139200000" + (10 + i), "x", "date", new JSONObject().put("nickName", "会员" + i).put("gender", 0));
            // The remainder of i by 3 sets the relation: 0 gives only his like, 1 only theirs, and
            // 2 both, so each run of three members adds one of each kind.
            if (i % 3 != 1) {
                me.likes.put(other.id, new User.Like(1, "2026-12-01 10:00:00"));
            }
            if (i % 3 != 0) {
                other.likes.put(me.id, new User.Like(1, "2026-12-01 10:00:00"));
            }
        }
        PrilaviaDateHomeActivity home = menuHome();
        // The title's right button in the menu home starts the find-love activity.
        home.findViewById(R.id.iv_common_title_priority_right_button).performClick();
        FindLoveActivity findLove = (FindLoveActivity) AppRun.launch(AppRun.nextStarted(5000));
        // The same NetworkInfo object is switched through its shadow, so later reads of the active
        // network see it disconnected and then connected again.
        NetworkInfo network = ((ConnectivityManager) findLove.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int[] tabs = {R.id.iv_find_love_my_love, R.id.iv_find_love_likes_me, R.id.iv_find_love_each_other};
        Class<?>[] lists = {Fragment_Find_Love_My.class, Fragment_Find_Love_Likes_Me.class, Fragment_Find_Love_Both.class};
        for (int i = 0; i < tabs.length; i++) {
            // asSubclass types the class as a Fragment subclass, so tab can take it.
            Class<? extends Fragment> type = lists[i].asSubclass(Fragment.class);
            findLove.findViewById(tabs[i]).performClick();
            assertTrue(AppRun.idleUntil(() -> tab(findLove, type) != null && tab(findLove, type).getView() != null, 5000));
            PullToRefreshGridView list = tab(findLove, type).getView().findViewById(R.id.gv_ptrgv);
            GridView grid = list.getRefreshableView();
            // Each list holds 22 members on the server but shows 21 adapter entries after its
            // first load, so a count above 21 is the sign that a further page arrived.
            assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getCount() == 21, 10000));
            // Selecting position 20, the last entry loaded, brings the list's end into view so the
            // pull-up reaches its footer.
            grid.setSelection(20);
            AppRun.idleUntil(() -> false, 300);
            // The first pull-up happens offline, and the page it would load must still be there
            // for the second, online pull, which the rising count confirms.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            pullUp(list);
            AppRun.idleUntil(() -> false, 300);
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
            pullUp(list);
            assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getCount() > 21, 10000));
        }
    }

    @Test
    public void aFlingFromTheLeftEdgeBringsTheMenuBackOverThePage() throws Exception {
        PrilaviaDateHomeActivity home = menuHome();
        View menu = home.findViewById(R.id.menu_frame);
        // The menu frame starts hidden, with the page in front.
        assertEquals(View.GONE, menu.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A drag starting 5 px from the left edge and moving right to x 600 within 100 ms is sent
        // through the activity's dispatchTouchEvent, so the sliding menu receives it as a user's
        // gesture.
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 600, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 600, 600, 0));
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void theFindLoveListsShowWhomTheLikeListGivesAndOpenAMember() throws Exception {
        PrilaviaDateHomeActivity home = menuHome();
        // he likes 李娜, who likes him too, and 王芳; 赵敏 likes him
        server.findUser("13800000001").likes.put(server.findUser("13800000002").id, new User.Like(1, "2026-12-01 10:00:00"));
        server.findUser("13800000001").likes.put(server.findUser("13800000003").id, new User.Like(1, "2026-12-01 11:00:00"));
        home.findViewById(R.id.iv_common_title_priority_right_button).performClick();
        Intent intent = AppRun.nextStarted(5000);
        assertEquals(FindLoveActivity.class.getName(), intent.getComponent().getClassName());
        FindLoveActivity findLove = (FindLoveActivity) AppRun.launch(intent);
        findLove.findViewById(R.id.iv_find_love_my_love).performClick();
        assertTrue(AppRun.idleUntil(() -> tab(findLove, Fragment_Find_Love_My.class) != null
                && tab(findLove, Fragment_Find_Love_My.class).users.size() == 1, 10000));
        // The mutual like is left out of the my-love list, so only the one-sided like remains
        // there.
        assertEquals("王芳", tab(findLove, Fragment_Find_Love_My.class).users.get(0).getOppInfo().getNickName());
        findLove.findViewById(R.id.iv_find_love_likes_me).performClick();
        assertTrue(AppRun.idleUntil(() -> tab(findLove, Fragment_Find_Love_Likes_Me.class) != null
                && tab(findLove, Fragment_Find_Love_Likes_Me.class).users.size() == 1, 10000));
        assertEquals("赵敏", tab(findLove, Fragment_Find_Love_Likes_Me.class).users.get(0).getOppInfo().getNickName());
        // a member tapped opens her page
        View likesMe = tab(findLove, Fragment_Find_Love_Likes_Me.class).getView();
        // The grid item image exists only after the adapter has made its views, so the wait comes
        // before the click, and findViewById clicks the first member shown.
        assertTrue(AppRun.idleUntil(() -> likesMe.findViewById(R.id.iv_item_gv_find_love) != null, 5000));
        likesMe.findViewById(R.id.iv_item_gv_find_love).performClick();
        Activity page = AppRun.launch(AppRun.nextStarted(10000));
        assertEquals(PrefferUserActivity.class, page.getClass());
        // The member's page must show the tapped member's nickname among its texts.
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("赵敏"));
    }
}
