package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's recommendation records, each opening the member's profile at its top. */
@RunWith(RobolectricTestRunner.class)
public class PreferredRecordsTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.shared();
    }

    @Test
    public void theRecordsListTodaysMembersAndOpenTheirProfiles() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        TextView title = (TextView) home.findViewById(R.id.preferred_title_tv);
        assertTrue(AppRun.idleUntil(() -> title.getText().toString().startsWith("优选(1/"), 10000));
        Activity records = AppRun.launch(new Intent(home, PreferredRecordsActivity.class));
        Gallery gallery = (Gallery) records.findViewById(R.id.preferred_records_gly);
        // the first batch was handed out: two members
        assertTrue(AppRun.idleUntil(() -> gallery.getCount() == 2, 10000));
        AppRun.idleUntil(() -> false, 300);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        Intent profile = AppRun.nextStarted(10000);
        assertEquals(PrefferUserActivity.class.getName(), profile.getComponent().getClassName());
        Activity page = AppRun.launch(profile);
        assertEquals("李娜", ((TextView) page.findViewById(R.id.preferred_title_tv)).getText().toString());
        // once her answers are in, the page still stands at its top: a tap on her photo opens it
        ListView answers = (ListView) page.findViewById(R.id.preferred_askinfo_lv);
        assertTrue(AppRun.idleUntil(() -> answers.getCount() > 0, 10000));
        // the window's first focus, which a phone gives them when nothing else holds it, leaves the page where it is
        answers.requestFocus();
        AppRun.idleUntil(() -> false, 300);
        AppRun.tap(page.findViewById(R.id.preferred_top_vp), 0.5f, 0.5f);
        assertEquals(PhotoBrowserActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
    }
}
