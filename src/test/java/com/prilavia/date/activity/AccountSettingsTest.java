/*
 * Tests account settings after a login. Each test logs in through the app's start, expects the
 * home screen, then opens the settings screen directly and clicks a row to reach the screen under
 * test. Every change is tried first with a wrong value, which must show an error toast and leave
 * the server's record unchanged. It is then tried with the right value, which must change the
 * server's record and the local prefs. The replacement server exposes its users and sent captchas,
 * so tests can compare stored state after each step.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.prilavia.date.AppRun;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.view.DisconnectWarningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The account's settings after a login: the password, the verified phone, and a login on another device. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    @After
    public void stopCountdowns() throws Exception {
        // Stops countdowns still running so none carry into the next test.
        AppRun.stopCountdowns();
    }

    /** Logs in at the start and opens the settings, as the home screen's "me" tab does. */
    private Activity settings(String phone, String password) throws Exception {
        // The logged-in start must lead to the home screen before the settings can be opened.
        assertEquals(HomeActivity.class.getName(), AppRun.startLoggedIn(phone, password).getComponent().getClassName());
        return AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivityV3.class));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        settings("13800000001", "secret1").findViewById(R.id.rl_setting_change_pw_root).performClick();
        // The intent started by the row's click is launched to get the password reset screen.
        Activity reset = AppRun.launch(AppRun.nextStarted(5000));
        ((EditText) reset.findViewById(R.id.et_reset_password_bind_old_pw)).setText("wrong1");
        ((EditText) reset.findViewById(R.id.et_reset_password_bind_new_pw)).setText("newpass1");
        // Idles a second before the first click so that the screen's 0.5 s click guard does not
        // drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reset.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("你的原始密码不正确\n请修改后再次重置密码", 10000));
        // The wrong old password must leave the server's stored password at its old value.
        assertEquals("secret1", server.findUser("13800000001").password);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen ignores a click within 0.5 s of the last
        ((EditText) reset.findViewById(R.id.et_reset_password_bind_old_pw)).setText("secret1");
        reset.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("新密码设置成功！", 10000));
        assertEquals("newpass1", server.findUser("13800000001").password);
        // A successful change updates both the server's record and the password kept in the local
        // prefs.
        assertEquals("newpass1", DateUserPrefs.getPRILAVIA_DATE_USER_PASSWORD());
        assertFalse(AppRun.addressesHold("newpass1")); // the passwords go in the request's body
    }

    @Test
    public void theVerifiedPhoneChangesWithTheNewNumbersCode() throws Exception {
        settings("13800000002", "secret2").findViewById(R.id.rl_setting_phone).performClick();
        Activity modify = AppRun.launch(AppRun.nextStarted(5000));
        ((EditText) modify.findViewById(R.id.phone_num_et)).setText("139 0000 0002");
        modify.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("验证码发送成功", 10000));
        String code = server.captchas.get("13900000002");
        ((EditText) modify.findViewById(R.id.phone_code_et)).setText(code.equals("000000") ? "111111" : "000000");
        modify.findViewById(R.id.tv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("验证码错误", 10000));

        ((EditText) modify.findViewById(R.id.phone_code_et)).setText(code);
        modify.findViewById(R.id.tv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("验证手机修改成功", 10000));
        // The user's record moves from the old number to the new one, and the prefs hold the new
        // number.
        assertNotNull(server.findUser("13900000002"));
        assertNull(server.findUser("13800000002"));
        assertEquals("13900000002", DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER());
    }

    @Test
    public void aLoginOnAnotherDeviceShowsTheSupplantDialogThenTheLoginScreen() throws Exception {
        settings("13800000003", "secret3");
        // Signals a login on another device through the chat manager.
        EMChatManager.getInstance().loggedInElsewhere();
        // Polls for up to 5000 until the static warning dialog exists and is showing.
        assertTrue(AppRun.idleUntil(() -> DisconnectWarningDialog.dialog != null && DisconnectWarningDialog.dialog.isShowing(), 5000));
        DisconnectWarningDialog.dialog.findViewById(R.id.dialog_one_btn).performClick();
        // The dialog's only button must lead to the account login screen and reset the stored
        // password to "empty".
        assertEquals(LoginForDateAccountActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        assertEquals("empty", DateUserPrefs.getPRILAVIA_DATE_USER_PASSWORD());
    }
}
