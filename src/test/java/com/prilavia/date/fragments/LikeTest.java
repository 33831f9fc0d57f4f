package com.prilavia.date.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.state.AlertSettings;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The likes tab: whom I like, who likes me, both; and the badges a like push lights. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.shared();
    }

    private static boolean shows(View root, String text) throws InterruptedException {
        return AppRun.idleUntil(() -> AppRun.texts(root).contains(text), 10000);
    }

    @Test
    public void eachListShowsTheLikesTheServerHolds() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        home.findViewById(R.id.like_rb).performClick();
        View root = home.getWindow().getDecorView();
        assertTrue(shows(root, "暂时还没有你喜欢的人哦！"));
        home.findViewById(R.id.like_me_rb).performClick();
        assertTrue(shows(root, "李娜"));
        assertTrue(shows(root, "赵敏"));
    }

    @Test
    public void aLikePushLightsTheBadgesAndOpeningTheListClearsThem() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        Application app = RuntimeEnvironment.getApplication();
        UMessage push = new UMessage();
        push.builder_id = 2;
        push.extra = new HashMap<>();
        push.extra.put("messageType", "200");
        push.extra.put("messageValue", "2");
        PushAgent.getInstance(app).getMessageHandler().getNotification(app, push);
        assertTrue(AlertSettings.getSelf().isLikeMe());

        home.findViewById(R.id.like_rb).performClick();
        AppRun.idleUntil(() -> false, 1000);
        home.findViewById(R.id.like_me_rb).performClick();
        assertTrue(AppRun.idleUntil(() -> !AlertSettings.getSelf().isLikeMe(), 10000));
        assertFalse(AlertSettings.getSelf().isLikeMe());
    }
}
