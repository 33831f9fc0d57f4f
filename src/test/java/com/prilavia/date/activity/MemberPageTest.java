package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.UserProfilePhotoAdapter;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.view.ReportUserDialog;
import com.prilavia.date.widgets.AskLinearLayout;
import com.prilavia.date.widgets.PhotoProfileLinearLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Another member's page: the current one from the records, the older one as CommonUtils opens it, the oldest as the host does. */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /** 张伟's records of the day's members: the page of the one at this place, as a tap opens it. */
    private static Intent fromTheRecords(int item) throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        TextView title = (TextView) home.findViewById(R.id.preferred_title_tv);
        assertTrue(AppRun.idleUntil(() -> title.getText().toString().startsWith("优选(1/"), 10000));
        Activity records = AppRun.launch(new Intent(home, PreferredRecordsActivity.class));
        Gallery gallery = (Gallery) records.findViewById(R.id.preferred_records_gly);
        assertTrue(AppRun.idleUntil(() -> gallery.getCount() == 2, 10000));
        AppRun.idleUntil(() -> false, 300);
        gallery.performItemClick(gallery.getChildAt(item), item, item);
        return AppRun.nextStarted(10000);
    }

    @Test
    public void aMemberFromTheRecordsIsLikedAndReported() throws Exception {
        Intent profile = fromTheRecords(1);
        Activity page = AppRun.launch(profile);
        // she answered no question: the questions tab says so
        TextView none = (TextView) page.findViewById(R.id.preferred_askinfo_no_tv);
        assertTrue(AppRun.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000));
        assertEquals("她还没有回答问题", none.getText().toString());

        User me = server.findUser("13800000001");
        User her = server.findUser("13800000003");
        page.findViewById(R.id.preferred_like_iv).performClick();
        assertTrue(AppRun.idleUntil(() -> me.likes.containsKey(her.id), 5000));
        assertEquals(1, me.likes.get(her.id).value);

        page.findViewById(R.id.preferred_more_iv).performClick();
        ReportUserDialog.dialog.findViewById(R.id.btn_dialog_AD).performClick();
        ReportUserDialog.dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(AppRun.toastShows("举报成功", 5000));
        assertEquals(Integer.valueOf(4), me.reports.get(her.id));

        // once she has left, the server refuses the comparison with her: the match panel offers its retry row
        server.users.remove(her.id);
        View retry = AppRun.launch(profile).findViewById(R.id.preferred_match_error_ll);
        assertTrue(AppRun.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aClassListAnswerThatIsNoJsonSaysTheListFailed() throws Exception {
        Activity page = AppRun.launch(fromTheRecords(0)); // 李娜, who answered
        page.findViewById(R.id.preferred_ask_rb).performClick();
        View classes = page.findViewById(R.id.preferred_question_classify_rl);
        assertTrue(AppRun.idleUntil(() -> classes.getVisibility() == View.VISIBLE, 5000));
        // a gateway's error page where the class list should be
        Field http = ReplacementServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).removeContext("/que/tagList");
        server.page("/que/tagList", call -> "<html><body>502 Bad Gateway</body></html>");
        page.findViewById(R.id.preferred_question_classify_ib).performClick();
        assertTrue(AppRun.toastShows("问答分类列表获取失败", 5000));
        ReplacementServer.stop(); // the next test's server serves the class list again
    }

    @Test
    public void theOlderPagesAnswerAndPhotoRowsFillTheirPlacesTakeTapsAndScroll() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        CommonUtils.leaveToUserProfilePage(home, String.valueOf(server.findUser("13800000002").id), 7);
        Activity page = AppRun.launch(AppRun.nextStarted(5000));
        AskLinearLayout rows = (AskLinearLayout) page.findViewById(R.id.ask_layout);
        assertTrue(AppRun.idleUntil(() -> rows.getChildCount() == 5, 10000));
        page.findViewById(R.id.btn_middle_user_ask).performClick();
        AppRun.idleUntil(() -> false, 500);
        ((DateUserProfilePageV3Activity) page).messageHandler.sendEmptyMessage(7501); // msgProfileLoaded: the rows are built again
        AppRun.idleUntil(() -> false, 500);
        View row = rows.getChildAt(0);
        rows.setCheckItem(1); // the rows were given twice
        assertTrue(row.getHeight() > 0); // laid out, though the rows before them were too
        assertEquals(row.getWidth(), row.getMeasuredWidth()); // measured for its place
        rows.startUP();
        AppRun.idleUntil(() -> false, 600);
        rows.computeScroll(); // as the next frame's draw does
        assertEquals(row.getHeight(), rows.getScrollY());
        rows.startDown();
        rows.startDown();
        rows.startDown(); // back on the first row, then past it

        // her photos in a photo row: a tap reaches the photo tapped, and the row moves one photo along
        PhotoProfileLinearLayout photos = new PhotoProfileLinearLayout(page);
        photos.setAdapter((UserProfilePhotoAdapter) ((GridView) page.findViewById(R.id.gv_user_profile_photo_list)).getAdapter());
        photos.setAdapter(photos.getVerticalLinearLayoutAdapter()); // given twice: the photos twice
        photos.setCheckItem(1);
        int[] tapped = {-1};
        photos.setOnItemClick((position, v) -> tapped[0] = position);
        page.addContentView(photos, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        AppRun.idleUntil(() -> false, 300);
        AppRun.tap(photos.getChildAt(1), 0.5f, 0.5f);
        AppRun.idleUntil(() -> false, 100);
        assertEquals(1, tapped[0]);
        assertEquals(photos.getChildAt(1).getWidth(), photos.getChildAt(1).getMeasuredWidth());
        photos.startLeft();
        AppRun.idleUntil(() -> false, 600);
        photos.computeScroll();
        assertEquals(photos.getChildAt(1).getLeft(), photos.getScrollX());
        photos.startLeft(); // on one more, and back
        AppRun.idleUntil(() -> false, 600);
        photos.computeScroll();
        assertEquals(photos.getChildAt(2).getLeft(), photos.getScrollX());
        photos.startRight();
        AppRun.idleUntil(() -> false, 600);
        photos.computeScroll();
        assertEquals(photos.getChildAt(1).getLeft(), photos.getScrollX());
        photos.startDown();
        photos.startDown();
        photos.startDown(); // back on the first photo, then past it
    }

    @Test
    public void theOlderPageShowsTheMembersSectionsVerificationsAndAnswers() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        CommonUtils.leaveToUserProfilePage(home, String.valueOf(server.findUser("13800000002").id), 7);
        Activity page = AppRun.launch(AppRun.nextStarted(5000));
        TextView asks = (TextView) page.findViewById(R.id.btn_middle_user_ask);
        assertTrue(AppRun.idleUntil(() -> "她的问答(7)".contentEquals(asks.getText()), 10000));
        assertEquals("李娜", ((TextView) page.findViewById(R.id.tv_suer_profile_common_title_center_msg)).getText().toString());
        assertEquals("硕士", ((TextView) page.findViewById(R.id.tv_intro_index_1_right_middle_value)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_user_authen_name).getVisibility());
        // the first page of answers, shown once however often the page is filled
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ask_layout);
        assertTrue(AppRun.idleUntil(() -> rows.getChildCount() == 5, 5000));
        AppRun.idleUntil(() -> false, 500);
        assertEquals(5, rows.getChildCount());
        // an answer of three sections (the server always gives four): the page fills again and hides the fourth block
        ((DateUserProfilePageV3Activity) page).profileResponse.getResult().remove(3);
        ((DateUserProfilePageV3Activity) page).messageHandler.sendEmptyMessage(7501); // msgProfileLoaded
        AppRun.idleUntil(() -> false, 300);
        assertEquals(View.INVISIBLE, ((View) page.findViewById(R.id.tv_intro_index_4_title).getParent()).getVisibility());
    }

    @Test
    public void theOldestPageDislikesAndReportsAMemberAndShowsMyOwnPage() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        User me = server.findUser("13800000001");
        User her = server.findUser("13800000002");
        User.Like before = me.likes.remove(her.id);
        Activity page = AppRun.launch(new Intent(home, DateUserProfilePageActivity.class)
                .putExtra(CommonUtils.KEYOFUSERID, String.valueOf(her.id)).putExtra(CommonUtils.KEYOFLEAVETAG, 3));
        View bar = page.findViewById(R.id.ll_date_user_profile_bottom_btn);
        assertTrue(AppRun.idleUntil(() -> bar.getVisibility() == View.VISIBLE, 10000));
        TextView age = (TextView) page.findViewById(R.id.tv_user_profile_age);
        assertTrue(AppRun.idleUntil(() -> age.getText().toString().endsWith("岁"), 5000));
        assertEquals("李娜", ((TextView) page.findViewById(R.id.tv_user_profile_nickname)).getText().toString());
        page.findViewById(R.id.iv_date_user_profile_btn_dislike).performClick();
        assertTrue(AppRun.idleUntil(() -> bar.getVisibility() == View.GONE, 5000));
        assertEquals(0, me.likes.get(her.id).value);

        SystemClock.sleep(1000); // past the page's double-tap guard
        page.findViewById(R.id.iv_user_profile_page_title_photo).performClick();
        ReportUserDialog.dialog.findViewById(R.id.btn_dialog_AD).performClick();
        ReportUserDialog.dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(AppRun.toastShows("举报成功", 5000));
        assertEquals(Integer.valueOf(4), me.reports.get(her.id));
        if (before != null) { // the like lists of later tests count on it
            me.likes.put(her.id, before);
        }

        // my own page: filled from my login, its loading dialog closes once the sections are in
        Activity mine = AppRun.launch(new Intent(home, DateUserProfilePageActivity.class)
                .putExtra(CommonUtils.KEYOFUSERID, String.valueOf(me.id)).putExtra(CommonUtils.KEYOFLEAVETAG, 5));
        TextView title = (TextView) mine.findViewById(R.id.tv_intro_index_1_title);
        assertTrue(AppRun.idleUntil(() -> "基本信息".contentEquals(title.getText()), 10000));
        assertTrue(AppRun.idleUntil(() -> PrilaviaDateApplication.dialog == null, 2000));
    }
}
