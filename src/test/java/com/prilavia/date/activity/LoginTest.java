/*
 * Drives the app's login paths against the replacement server and checks where each one lands.
 * Phone and partner logins go through `logIn`, which clicks an entry-screen button, fills the
 * opened screen and submits it. Each test then reads the next started intent or waits for a toast.
 * The auto-login tests start the app with saved credentials instead. Most tests finish by
 * asserting the password never appeared in a request address.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.prilavia.date.AppRun;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.state.UserCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Logging in with a phone or partner account, from the entry screen, the start's auto-login, and a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so the reset test can read the captcha the server recorded for a phone number.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void stopCountdowns() throws Exception {
        AppRun.stopCountdowns();
    }

    /** Opens a login screen from the entry screen's button, types the account and logs in. */
    private Activity logIn(Activity entry, int button, int userField, int passwordField, String user, String password)
            throws Exception {
        // The entry button opens the login screen, which is launched from the intent it started
        // before its fields are filled.
        entry.findViewById(button).performClick();
        Activity login = AppRun.launch(AppRun.nextStarted(5000));
        ((EditText) login.findViewById(userField)).setText(user);
        ((EditText) login.findViewById(passwordField)).setText(password);
        // The returned screen is only the form; callers learn the outcome from the next started
        // intent or a toast.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private Activity phoneLogin(Activity entry, String phone, String password) throws Exception {
        return logIn(entry, R.id.rl_date_login, R.id.et_date_user_login_phone, R.id.et_date_user_login_password, phone, password);
    }

    @Test
    public void phoneLoginOpensHomeOrTheProfileStepAndShowsTheServersRefusal() throws Exception {
        Activity entry = AppRun.start();
        // The same form is reused for three accounts: the server's answer alone decides whether
        // home, the profile step or a refusal follows.
        phoneLogin(entry, "13800000001", "secret1");
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());

        phoneLogin(entry, "13800000004", "secret4");
        assertEquals(RegisterBaseInfoActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());

        // A known number with a wrong password must produce the server's refusal text as a toast,
        // not a screen change.
        phoneLogin(entry, "13800000001", "wrong");
        assertTrue(AppRun.toastShows("密码错误", 10000));
        assertFalse(AppRun.addressesHold("secret")); // the passwords go in the requests' bodies
    }

    @Test
    public void theStartLogsInWithTheSavedAccountOrFallsBackToTheEntryScreen() throws Exception {
        // `startLoggedIn` hands back the intent the start ended on, so the saved account's outcome
        // is read from its component.
        Intent home = AppRun.startLoggedIn("13800000002", "secret2");
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(AppRun.addressesHold("secret2"));

        // With a wrong saved password the start lands on the combined register-and-login screen
        // instead of home.
        Intent entry = AppRun.startLoggedIn("13800000002", "wrong");
        assertEquals(RegisterAndLoginActivity.class.getName(), entry.getComponent().getClassName());
    }

    /**
     * Partner logins always return the next started intent, because every partner case here ends
     * on a screen.
     */
    private Intent partnerLogin(Activity entry, String name, String password) throws Exception {
        logIn(entry, R.id.rl_prilavia_login, R.id.et_prilavia_login_user, R.id.et_prilavia_login_password, name, password);
        return AppRun.nextStarted(10000);
    }

    @Test
    public void partnerLoginGoesOnByTheServersPhoneFlagAndTheProfile() throws Exception {
        Activity entry = AppRun.start();
        // Three partner accounts lead to three screens. The phone-binding step, the profile step
        // with `needPhoneCode` set to 1, and home.
        assertEquals(RegisterBindPhoneActivity.class.getName(), partnerLogin(entry, "zhiyin_chen", "partner5").getComponent().getClassName());
        Intent profile = partnerLogin(entry, "zhiyin_sun", "partner7");
        assertEquals(RegisterBaseInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("needPhoneCode", 0));
        assertEquals(HomeActivity.class.getName(), partnerLogin(entry, "zhiyin_zhao", "partner6").getComponent().getClassName());

        partnerLogin(entry, "zhiyin_zhao", "wrong6");
        assertTrue(AppRun.toastShows("知音账号或密码错误", 10000));
        assertFalse(AppRun.addressesHold("partner"));
    }

    @Test
    public void theStartLogsInWithASavedPartnerAccount() throws Exception {
        // Saving the "prilavia" login tag with a partner name and password makes the start take
        // the partner path.
        DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("prilavia");
        DateUserPrefs.setPRILAVIA_USER_NAME("zhiyin_zhao");
        DateUserPrefs.setPRILAVIA_USER_PASSWORD("partner6");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Launching the package's launch intent reproduces a real cold start rather than calling
        // `startLoggedIn`.
        AppRun.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(20000).getComponent().getClassName());
        assertFalse(AppRun.addressesHold("partner6"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        Activity entry = AppRun.start();
        entry.findViewById(R.id.rl_date_login).performClick();
        AppRun.launch(AppRun.nextStarted(5000)).findViewById(R.id.tv_user_login_forget_password).performClick();
        Activity reset = AppRun.launch(AppRun.nextStarted(5000));
        EditText phone = reset.findViewById(R.id.phone_num_et);
        // The number is typed with spaces; the captcha is later looked up under "13800000003", the
        // digits alone.
        phone.setText("139 0000 0003");
        reset.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("该手机号未注册，请重新输入", 10000));
        phone.setText("138 0000 0003");
        reset.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("验证码发送成功", 10000));
        // The code sent for the registered number, read straight from the server's captcha map.
        String code = server.captchas.get("13800000003");
        ((EditText) reset.findViewById(R.id.phone_password_et)).setText("newpass3");
        ((EditText) reset.findViewById(R.id.phone_code_et)).setText(code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("验证码错误", 10000));
        ((EditText) reset.findViewById(R.id.phone_code_et)).setText(code);
        reset.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("重置密码成功,请重新登录", 10000));
        assertFalse(AppRun.addressesHold("newpass3"));

        // After the reset the new password opens home and the old "secret3" is refused.
        phoneLogin(entry, "13800000003", "newpass3");
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        phoneLogin(entry, "13800000003", "secret3");
        assertTrue(AppRun.toastShows("密码错误", 10000));
    }

    @Test
    public void theOlderLoginScreenOpensASessionOnTheServer() throws Exception {
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), DateLoginActivity.class));
        // The session cookie before the click; the test waits for it to change to prove a session
        // was opened.
        String before = UserCookieStore.getInstance().getCOOKIE();
        ((EditText) login.findViewById(R.id.et_date_user_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_date_user_login_password)).setText("secret1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen ignores a click within 0.5 s of the last
        login.findViewById(R.id.rl_date_login_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> !UserCookieStore.getInstance().getCOOKIE().equals(before), 10000));
        AppRun.idleUntil(() -> false, 1000); // the answer reaches the screen: Volley holds back the same request till then
        assertFalse(AppRun.addressesHold("secret1"));
    }
}
