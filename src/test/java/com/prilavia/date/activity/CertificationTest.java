/*
 * A Robolectric test that follows a member without a real-name check from the home screen's prompt
 * to the check page. It then sends the page's form addresses to the replacement server and checks
 * the dialogs, the app's user record and the server's profile. A malformed ID number must show the
 * failure dialog and reload the page. A well-formed one must mark the member verified in both
 * places and close the page with RESULT_OK. Two older screens are then opened directly to check
 * their addresses and back buttons.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.been.user.User_Register_Result;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.view.CertificationFailureDialog;
import com.prilavia.date.view.CertificationSuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The real-name check: from the like tab's prompt to the page, whose form the server checks and whose result address decides the outcome. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Test
    public void thePagesCheckVerifiesTheMemberOnTheServerAndInTheAppOrOffersAnotherTry() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        // The address the page must load and the base of the form addresses sent below.
        String checkPage = server.getUrl() + "/id5";
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000003", "secret3").putExtra("PushTag", 201));
        // Gives the home screen 500 ms, in which it may already show the prompt.
        AppRun.idleUntil(() -> false, 500);
        // The prompt is opened by hand only when no dialog is showing, so the test works either
        // way.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            home.showAuthenticateDialog(); // the like tab's prompt, as a ret 40020 answer shows it
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.authenticate_btn).performClick();
        Intent started = AppRun.nextStarted(3000);
        Activity page = AppRun.launch(started);
        assertEquals(DateUserAutonymCertificationActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.wv_autocertification_content);
        assertEquals(checkPage, shadowOf(web).getLastLoadedUrl());
        // The played page must hold the ID number field.
        assertTrue(AppRun.playPage(web, "").contains("身份证号"));

        // the page's form sent with a malformed ID number: its result address is a failure
        AppRun.browse(web, checkPage + "/check?name=王芳芳&idcard=3101151990");
        assertTrue(CertificationFailureDialog.dialog.isShowing());
        CertificationFailureDialog.dialog.findViewById(R.id.btn_to_recomfirm).performClick();
        assertFalse(CertificationFailureDialog.dialog.isShowing());
        // Choosing to try again reloads the check page itself.
        assertEquals(checkPage, shadowOf(web).getLastLoadedUrl());
        // The failure must leave the server's profile unverified.
        assertFalse(server.findUser("13800000003").profile.optBoolean("isRealname"));

        AppRun.browse(web, checkPage + "/check?name=王芳芳&idcard=31011519900220123X");
        assertTrue(CertificationSuccessDialog.dialog.isShowing());
        // The app's user record must take the checked name and the verified flag without a new
        // login.
        User_Register_Result user = PrilaviaDateApplication.getInstance().getUser_info().getResult();
        assertEquals("王芳芳", user.getNickName());
        assertTrue(user.isRealname());
        assertTrue(server.findUser("13800000003").profile.optBoolean("isRealname")); // the next login's too
        CertificationSuccessDialog.dialog.findViewById(R.id.btn_to_priority).performClick();
        assertTrue(page.isFinishing());
        // The page closes with RESULT_OK, which the screen that started it can read.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // the older pages, started as the host would: the web page follows its addresses, the static one goes back
        Activity older = AppRun.launch(new Intent(home, RealNameWebBrowser.class).putExtra("reuqestUrl", checkPage));
        WebView olderWeb = older.findViewById(R.id.wv_date_webview);
        assertEquals(checkPage, shadowOf(olderWeb).getLastLoadedUrl());
        // false means the page's WebView loads the result address itself instead of the app taking
        // over.
        assertFalse(shadowOf(olderWeb).getWebViewClient().shouldOverrideUrlLoading(olderWeb, checkPage + "/result?code=90000"));
        older.findViewById(R.id.iv_common_title_left_button).performClick();
        assertTrue(older.isFinishing());
        Activity still = AppRun.launch(new Intent(home, RealnameAuthenticationActivity.class));
        still.findViewById(R.id.iv_common_title_back).performClick();
        assertTrue(still.isFinishing());
    }
}
