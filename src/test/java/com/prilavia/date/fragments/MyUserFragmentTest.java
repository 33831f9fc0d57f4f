/*
 * Runs the home's me tab against the replacement server, with native graphics and a fixed 360x640
 * dp xhdpi screen, and checks that edits made in the app reach the server and come back through
 * the application's stored user after a fresh login. Each test logs in through meTab, then drives
 * the profile editor, the monologue editor, the upload dialog or the photo browser. The gallery
 * and crop steps are answered through AppRun.hostAnswers. External storage is set to mounted
 * before every test.
 */
package com.prilavia.date.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PhotoBrowserActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.been.user.User_Register_Result;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;
import com.prilavia.date.widgets.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The "me" tab: own page, profile edits, monologue and photos, each saved and back on the next login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyUserFragmentTest {

    /**
     * The server's users are read directly, to check what a save stored and to find photo ids.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs in from the start and opens the home on the "me" tab. */
    private Activity meTab() throws Exception {
        Intent home = AppRun.startLoggedIn("13800000001", "secret1");
        home.putExtra("PushTag", 500);
        Activity activity = AppRun.launch(home);
        // The half-second idle after launch gives the tab time to fill its views before callers
        // read them.
        AppRun.idleUntil(() -> false, 500);
        return activity;
    }

    /**
     * Reads the member from the application's stored login result, so it shows what the last login
     * or save put there, not the server's copy.
     */
    private User_Register_Result me() {
        return PrilaviaDateApplication.getInstance().getUser_info().getResult();
    }

    /**
     * Builds the row's view from the adapter and passes it to performItemClick with the position
     * as both position and id, which runs the item-click listener as a tap would; the idle lets
     * the dialog or activity it opens start.
     */
    private static void tapRow(Activity activity, int listId, int position) throws InterruptedException {
        AdapterView<?> list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.idleUntil(() -> false, 500);
    }

    @Test
    public void theMeTabShowsTheOwnPageAndOpensTheProfileEditor() throws Exception {
        Activity home = meTab();
        // These values come from the seeded account that meTab logs into.
        assertEquals("张伟", ((TextView) home.findViewById(R.id.myuser_name_tv)).getText().toString());
        assertEquals("ID:10001", ((TextView) home.findViewById(R.id.myuser_userid_tv)).getText().toString());
        home.findViewById(R.id.myuser_myinfo_ll).performClick();
        assertEquals(UserSettingProflieActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void anEditedProfileFieldComesBackOnTheNextLogin() throws Exception {
        meTab().findViewById(R.id.myuser_myinfo_ll).performClick();
        Activity editor = AppRun.launch(AppRun.nextStarted(3000));
        tapRow(editor, R.id.lv_setting_profile_item, 7); // education: 本科 (4)
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_single_select_center);
        assertEquals("本科", wheel.getAdapter().getItem(wheel.getCurrentItem())); // starts on the saved value
        // Index 2 must be saved as education code 3, as the check after the next login expects;
        // with the saved code 4 shown first, the wheel index here runs one below the code.
        wheel.setCurrentItem(2);
        AppRun.idleUntil(() -> false, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_single_selected_ok).performClick();
        AppRun.idleUntil(() -> false, 300);
        // The title's right button saves the edits, and the editor finishing shows that the save
        // went through.
        editor.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.idleUntil(editor::isFinishing, 10000));

        // A fresh login reloads the stored user, so the code read next is what the login returned,
        // not what the editor held.
        meTab();
        assertEquals(3, me().getEducation().getCode());
    }

    @Test
    public void theMonologueIsCheckedThenSavedForTheNextLogin() throws Exception {
        meTab().findViewById(R.id.myuser_sqv).performClick();
        Activity edit = AppRun.launch(AppRun.nextStarted(3000));
        ((EditText) edit.findViewById(R.id.et_user_monologue)).setText("  ");
        edit.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("内心独白不能为空", 3000));

        ((EditText) edit.findViewById(R.id.et_user_monologue)).setText("周末喜欢骑车");
        edit.findViewById(R.id.iv_common_title_right_button).performClick();
        // The server keeps the monologue under familyDescr in the profile; the save is
        // asynchronous, so the test polls for up to ten seconds.
        assertTrue(AppRun.idleUntil(() -> "周末喜欢骑车".equals(server.findUser("13800000001").profile.optString("familyDescr")), 10000));
        meTab();
        assertEquals("周末喜欢骑车", me().getFamilyDescr());
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        Activity home = meTab();
        int before = me().getPhotoInfo().size();
        tapRow(home, R.id.myuser_photos_gv, 1); // an empty tile
        // The upload dialog's file row starts the gallery intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_file_ll).performClick();
        // Each started intent is answered through the home with an empty string: first the
        // gallery's, then the crop's that the gallery answer leads to.
        AppRun.hostAnswers(home, AppRun.nextStarted(3000), ""); // the gallery
        AppRun.hostAnswers(home, AppRun.nextStarted(5000), ""); // the crop
        // The stored user's photo count must rise by exactly one once the upload's result is
        // saved.
        assertTrue(AppRun.idleUntil(() -> me().getPhotoInfo().size() == before + 1, 10000));

        meTab();
        assertEquals(before + 1, me().getPhotoInfo().size());
    }

    @Test
    public void aMemberWithoutAMainPhotoIsLedFromTheHomesPhotoDialogToAddOne() throws Exception {
        // Only the login is needed here: the returned intent is not launched, and the home is
        // opened directly with no PushTag extra.
        AppRun.startLoggedIn("13800000004", "secret4");
        // as the older confirm screen's submit opens it for a member without photos
        Activity home = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_photo_warning_content_msg) != null, 5000));
        // The OK button of the photo warning leads on to the same upload dialog the grid opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_file_ll) != null, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_file_ll).performClick();
        AppRun.hostAnswers(home, AppRun.nextStarted(3000), ""); // the gallery
        AppRun.hostAnswers(home, AppRun.nextStarted(5000), ""); // the crop
        assertTrue(AppRun.idleUntil(() -> me().getPhotoInfo().size() == 1, 10000));
        // The first photo uploaded becomes the member's main photo on the server, so its id is no
        // longer 0.
        assertTrue(server.findUser("13800000004").mainPhotoId != 0);
        // Position 0 now holds the new photo, so the tap opens the photo browser instead of the
        // upload dialog.
        tapRow(home, R.id.myuser_photos_gv, 0); // the grid shows the photo added
        assertEquals(PhotoBrowserActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void thePhotoBrowserDeletesAPhotoAndSetsTheCover() throws Exception {
        Activity home = meTab();
        User user = server.findUser("13800000001");
        // The first photo's id is kept: after the browsed photo is deleted, the cover is set on
        // the photo the browser then shows, and that must be this one.
        int kept = user.photos.get(0).id;
        tapRow(home, R.id.myuser_photos_gv, 3); // the second photo
        Activity browser = AppRun.launch(AppRun.nextStarted(3000));
        assertEquals(PhotoBrowserActivity.class, browser.getClass());
        browser.findViewById(R.id.photo_browser_more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_user_setting_set_photo_delete).performClick();
        assertTrue(AppRun.toastShows("删除照片成功", 5000));
        // The menu is opened again, now on the photo that remains.
        browser.findViewById(R.id.photo_browser_more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_user_setting_set_photo_cover).performClick();
        assertTrue(AppRun.idleUntil(() -> user.coverPhotoId == kept, 5000));

        meTab();
        assertEquals(1, me().getPhotoInfo().size());
        // The cover address contains "/" + id + "_", so matching that part ties it to the kept
        // photo's id.
        assertTrue(me().getCoverPhoto().contains("/" + kept + "_"));
    }
}
