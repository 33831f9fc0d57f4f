package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in with a phone account, from the entry screen, and the start's auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.shared();
    }

    private Activity phoneLogin(Activity entry, String phone, String password) throws Exception {
        entry.findViewById(R.id.rl_date_login).performClick();
        Activity login = AppRun.launch(AppRun.nextStarted(5000));
        ((EditText) login.findViewById(R.id.et_date_user_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_date_user_login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void phoneLoginOpensHomeOrTheProfileStepAndShowsTheServersRefusal() throws Exception {
        Activity entry = AppRun.start();
        phoneLogin(entry, "13800000001", "secret1");
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());

        phoneLogin(entry, "13800000004", "secret4");
        assertEquals(RegisterBaseInfoActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());

        phoneLogin(entry, "13800000001", "wrong");
        assertTrue(AppRun.toastShows("密码错误", 10000));
    }

    @Test
    public void theStartLogsInWithTheSavedAccountOrFallsBackToTheEntryScreen() throws Exception {
        Intent home = AppRun.startLoggedIn("13800000002", "secret2");
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        Intent entry = AppRun.startLoggedIn("13800000002", "wrong");
        assertEquals(RegisterAndLoginActivity.class.getName(), entry.getComponent().getClassName());
    }
}
