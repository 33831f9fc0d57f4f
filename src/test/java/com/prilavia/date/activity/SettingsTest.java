/*
 * Checks the settings, help, about and partner-criteria screens reached from a logged-in home, and
 * that logging out forgets the saved login. settings() logs an account in, opens home on its me
 * tab, clicks the settings row and launches the screen that starts. opens and opensItem click a
 * row or list item and return the class name of the activity started next. The checks compare the
 * started intents' classes, actions and data, the texts on screen, and the user info the
 * application holds after a new login.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.been.user.MatchInfo;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.view.ExitLoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Settings, help and about, reached from the "me" tab after a login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void startServer() throws Exception {
        // The returned server is not kept; these tests read state only through the app.
        ReplacementServer.shared();
    }

    private Activity settings() throws Exception {
        Intent home = AppRun.startLoggedIn("13800000001", "secret1");
        // The PushTag extra 500 makes home show the me tab, where the settings row is.
        Activity me = AppRun.launch(home.putExtra("PushTag", 500));
        me.findViewById(R.id.myuser_mysetting_ll).performClick();
        return AppRun.launch(AppRun.nextStarted(5000));
    }

    private static String opens(Activity activity, int row) throws Exception {
        activity.findViewById(row).performClick();
        // Returns the class of the next started intent; if none is started in time, nextStarted
        // gives null and getComponent throws.
        return AppRun.nextStarted(3000).getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndClearTheImageCache() throws Exception {
        Activity settings = settings();
        assertEquals(ResetPasswordActivity.class.getName(), opens(settings, R.id.rl_setting_change_pw_root));
        assertEquals(ModifyPhoneActivity.class.getName(), opens(settings, R.id.rl_setting_phone));
        assertEquals(ActivityUserSafeWarning.class.getName(), opens(settings, R.id.rl_setting_safe_root));
        assertEquals(AboutDateActivity.class.getName(), opens(settings, R.id.rl_my_about_root));

        // Puts a file in the small folder of the picture cache on external storage; the clear row
        // must remove it.
        File cache = new File(Environment.getExternalStorageDirectory(), "lovematch/cache/picture");
        File picture = new File(cache, "small/1.jpg");
        picture.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, which fails the test here.
        assertTrue(picture.createNewFile());
        settings.findViewById(R.id.rl_setting_clear_img_cache).performClick();
        assertTrue(AppRun.toastShows("清除成功", 5000));
        assertFalse(picture.exists());
    }

    @Test
    public void logoutClearsTheSavedLoginSoTheNextStartShowsTheEntryScreen() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.rl_seting_activity_bt_exit).performClick();
        // ExitLoginDialog.dialog is a static field holding the most recently shown exit dialog.
        ExitLoginDialog.dialog.findViewById(R.id.btn_dialog_ok).performClick();
        Intent entry = AppRun.nextStarted(5000);
        assertEquals(RegisterAndLoginActivity.class.getName(), entry.getComponent().getClassName());

        // A fresh start must open the entry screen, proving the saved login was cleared.
        Activity next = AppRun.start();
        assertTrue(next instanceof RegisterAndLoginActivity);
    }

    @Test
    public void aDoubleTapOnLogoutLeavesBothDialogsClosableByTheirOwnButtons() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.rl_seting_activity_bt_exit).performClick();
        // The first dialog is kept before the second click replaces the static field with a new
        // one.
        android.app.Dialog first = ExitLoginDialog.dialog;
        settings.findViewById(R.id.rl_seting_activity_bt_exit).performClick();
        // Cancelling the first dialog must close only it, leaving the newer dialog still showing.
        first.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(first.isShowing());
        assertTrue(ExitLoginDialog.dialog.isShowing());
    }

    @Test
    public void helpAndAboutOpenTheirPagesAndTheHostsBrowserDialerAndMail() throws Exception {
        // Help is opened directly, using the settings screen as the intent's context.
        Activity help = AppRun.launch(new Intent(settings(), HelpCenterActivity.class));
        ListView items = help.findViewById(R.id.lv_setting_activity_items);
        // Position 0 opens the safety warning screen and position 1 the about screen, which is
        // launched for the link checks.
        items.performItemClick(null, 0, 0);
        assertEquals(ActivityUserSafeWarning.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
        items.performItemClick(null, 1, 1);
        Activity about = AppRun.launch(AppRun.nextStarted(3000));

        about.findViewById(R.id.iv_about_date_net).performClick();
        Intent browser = AppRun.nextStarted(3000);
        // Each about icon hands off to the host: the web icon starts a VIEW intent, the phone icon
        // a tel uri and the mail icon a mailto uri.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.dating.example", browser.getDataString());
        about.findViewById(R.id.iv_about_date_phone).performClick();
        assertEquals("tel:400-555-0100", AppRun.nextStarted(3000).getDataString());
        about.findViewById(R.id.iv_about_date_email).performClick();
        assertEquals("mailto:service@dating.example", AppRun.nextStarted(3000).getDataString());
    }

    @Test
    public void thePartnerCriteriaKeepTheHeightsShownAndTheCitysNameForTheNextLogin() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1").putExtra("PushTag", 500));
        home.findViewById(R.id.myuser_mymathch_ll).performClick();
        Activity criteria = AppRun.launch(AppRun.nextStarted(5000));
        ListView rows = criteria.findViewById(R.id.lv_setting_profile_item);
        rows.performItemClick(null, 1, 1); // 身高, 155-175: OK without turning the wheels
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_single_selected_ok).performClick();
        rows.performItemClick(null, 3, 3); // 居住地: OK on the city shown
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_area_ok).performClick();
        // The condition never holds, so this just idles for 200 to let the dialogs' queued work
        // update the list.
        AppRun.idleUntil(() -> false, 200);
        assertTrue(AppRun.texts(criteria.getWindow().getDecorView()).contains("155-175"));
        // The title's right button saves the criteria and finishes the screen.
        criteria.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.idleUntil(() -> criteria.isFinishing(), 5000));

        // A new login reloads the match info, which must hold the minimum height shown and the
        // city's name picked above.
        AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        MatchInfo saved = PrilaviaDateApplication.getUser_info().getResult().getMatchInfo();
        assertEquals("155", saved.getMinHeight());
        assertEquals("北京 海淀区", saved.getCityZH());
    }

    private static String opensItem(ListView items, int position) throws Exception {
        AppRun.idleUntil(() -> false, 400); // past the screens' double-tap guard
        items.performItemClick(null, position, position);
        return AppRun.nextStarted(3000).getComponent().getClassName();
    }

    @Test
    public void theOlderSettingsScreensOpenTheirRowsAndLogOut() throws Exception {
        // UserSettingActivity is opened over the settings screen; positions 0, 1 and 3 are
        // checked, position 2 is not clicked.
        Activity settings = AppRun.launch(new Intent(settings(), UserSettingActivity.class));
        ListView items = settings.findViewById(R.id.lv_setting_activity_items);
        assertEquals(UserSettingProflieActivity.class.getName(), opensItem(items, 0));
        assertEquals(UserSettingMatchInfoActivity.class.getName(), opensItem(items, 1));
        assertEquals(ResetPasswordActivity.class.getName(), opensItem(items, 3));

        // The sliding home's settings panel uses the same list id and also has a help row at
        // position 4.
        Activity home = AppRun.launch(new Intent(settings, com.prilavia.date.PrilaviaDateHomeActivity.class));
        home.findViewById(R.id.setting).performClick();
        AppRun.idleUntil(() -> false, 400);
        ListView rows = home.findViewById(R.id.lv_setting_activity_items);
        assertEquals(UserSettingProflieActivity.class.getName(), opensItem(rows, 0));
        assertEquals(UserSettingMatchInfoActivity.class.getName(), opensItem(rows, 1));
        assertEquals(ResetPasswordActivity.class.getName(), opensItem(rows, 3));
        assertEquals(HelpCenterActivity.class.getName(), opensItem(rows, 4));

        AppRun.idleUntil(() -> false, 400);
        home.findViewById(R.id.rl_seting_activity_bt_exit).performClick();
        ExitLoginDialog.dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        AppRun.idleUntil(() -> false, 400); // the older settings screen's exit logs out too
        settings.findViewById(R.id.rl_seting_activity_bt_exit).performClick();
        ExitLoginDialog.dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        // After both exits no login is saved, so a fresh start shows the entry screen.
        assertTrue(AppRun.start() instanceof RegisterAndLoginActivity);
    }
}
