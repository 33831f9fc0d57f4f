/*
 * Checks PullToRefreshListView's refresh cycle. A second doPullRefreshing while one is running
 * does not call the listener again, and the header stays open until onPullDownRefreshComplete
 * closes it to zero height. Only after that does a new refresh reach the listener.
 */
package com.prilavia.date.pullrefresh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private int pullDowns;

    @Test
    public void refreshRunsThePullDownOnceAndCompletingReturnsToIdle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity, null);
        activity.setContentView(list);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) { pullDowns++; }
            // Any pull-up call fails the test, since only pull-down refreshes are started.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) { throw new AssertionError(); }
        });
        // The header is taken as the list's first child; its height is how the test sees the open
        // and closed states.
        View header = list.getChildAt(0);

        list.doPullRefreshing(true, 0);
        list.doPullRefreshing(true, 0);
        // The listener runs only once the main looper's posted work is idled, so the count is read
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pullDowns);
        assertTrue(header.getLayoutParams().height > 0);

        list.onPullDownRefreshComplete();
        assertEquals(0, header.getLayoutParams().height);
        list.doPullRefreshing(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pullDowns);
    }
}
