/*
 * Drives the registration and profile screens under Robolectric and checks what each step leaves
 * on the shared server and in the app. Tests start activities through AppRun, click views by id,
 * and read back the intents the app starts next, the toasts it shows, and the server's captcha map
 * and user records. The small helpers type into fields, confirm a wheel dialog, and skip ahead to
 * the next activity started with a given action. fillBaseInfo chains these helpers to complete the
 * personal info screen. It answers the app's gallery-pick and crop requests with image files the
 * test writes itself, so the later tests can begin from a filled first screen.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.prilavia.date.widgets.WheelView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Registering a phone account and completing the profile the app asks for, from the entry screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    /**
     * Holds what ReplacementServer.shared() returns; tests read its captchas map and findUser
     * records to check what the app sent.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Fetched before every test, so the assertions read the same server the app's requests
        // reach, as the findUser checks below show.
        server = ReplacementServer.shared();
    }

    /**
     * Sets the whole text in one call instead of key by key; the cast throws ClassCastException if
     * the id is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registerRefusesAUsedPhoneAndAWrongCodeThenCreatesTheAccount() throws Exception {
        // Begins at the entry screen; clicking the register row makes the app start the register
        // activity, which nextStarted returns as an intent and launch then builds.
        Activity entry = AppRun.start();
        entry.findViewById(R.id.rl_regest).performClick();
        Activity register = AppRun.launch(AppRun.nextStarted(5000));
        // This number is already registered, so asking for a code must show the used-phone toast
        // instead of sending one.
        type(register, R.id.phone_num_et, "138 0000 0001");
        register.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("该手机号已被注册，请直接登录", 10000));

        // Typed with spaces as a user would, while the captcha is looked up below by the bare
        // digits, so the app must strip the spaces before sending.
        type(register, R.id.phone_num_et, "139 0000 0021");
        register.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("验证码发送成功", 10000));
        String code = server.captchas.get("13900000021");
        // Picks a code that is sure to differ from the real one: if the server issued 111111 the
        // test types 222222, otherwise it types 111111.
        type(register, R.id.phone_code_et, code.equals("111111") ? "222222" : "111111");
        type(register, R.id.phone_password_et, "abc123");
        register.findViewById(R.id.finish_btn).performClick();
        assertTrue(AppRun.toastShows("验证码错误", 10000));
        // A rejected code must not create the account.
        assertNull(server.findUser("13900000021"));

        // Only the code is retyped; the password typed earlier is still in its field.
        type(register, R.id.phone_code_et, code);
        register.findViewById(R.id.finish_btn).performClick();
        // Success is seen as the app starting RegisterBaseInfoActivity, after which the stored
        // password must match what was typed.
        assertEquals(RegisterBaseInfoActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        assertEquals("abc123", server.findUser("13900000021").password);
        assertFalse(AppRun.addressesHold("abc123")); // the password goes in the request's body
    }

    /** Turns a wheel of the dialog shown to an item and confirms it. */
    private static void pick(int wheel, int item, int ok) {
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(wheel)).setCurrentItem(item);
        // Both lookups use the most recently shown dialog, so pick only works right after the
        // click that opened it.
        ShadowDialog.getLatestDialog().findViewById(ok).performClick();
        // Runs what the confirm click queued on the main looper, so the screen shows the picked
        // value before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts with this action (for a result), as the host sees it. */
    private static Intent started(String action) throws Exception {
        // Skips intents whose action differs, such as other screens started on the way; if
        // nextStarted returns null the loop stops and the assertion fails.
        Intent next;
        do {
            next = AppRun.nextStarted(10000);
        } while (next != null && !action.equals(next.getAction()));
        assertNotNull(next);
        return next;
    }

    /**
     * Writes at JPEG quality 90; try-with-resources closes the stream so the file is complete
     * before the app reads it.
     */
    private static void writeJpeg(Bitmap bitmap, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Fills in the personal info screen: gender, birthday, city, marriage, and a head photo picked from the
     * gallery and cropped square, as the host's gallery and crop screens hand them back.
     */
    private static void fillBaseInfo(Activity base) throws Exception {
        ((RadioGroup) base.findViewById(R.id.gender_gr)).check(R.id.gender_girl_rb);
        // Each of these rows opens a wheel dialog; pick turns one wheel and confirms it, leaving
        // the other wheels as shown.
        base.findViewById(R.id.birthday_ll).performClick();
        pick(R.id.wv_dialog_birthday_select_year, 50, R.id.btn_dialog_birthday_selected_ok);
        base.findViewById(R.id.address_ll).performClick();
        // Item 3 of the right-hand area wheel is what a later test expects to be saved as the city
        // name.
        pick(R.id.wv_dialog_area_select_right, 3, R.id.btn_dialog_area_ok);
        base.findViewById(R.id.matrimony_ll).performClick();
        pick(R.id.wv_dialog_single_select_center, 0, R.id.btn_dialog_single_selected_ok);
        // Every field except the photo is set here, and finish must still be disabled, so the head
        // photo is required.
        assertFalse(base.findViewById(R.id.finish_btn).isClickable());

        base.findViewById(R.id.upload_head_iv).performClick();
        // Choosing the file option makes the app start a pick activity for a result, which started
        // finds among the intents.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_file_ll).performClick();
        ShadowActivity screen = shadowOf(base);
        Intent gallery = started(Intent.ACTION_PICK);
        // A non-square 300 by 200 image, so the crop has a real effect on its size.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x66, 0x99, 0x33));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(photo, picked);
        // Hands the file's uri back as the gallery result; the app answers by asking for a crop of
        // it.
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started("com.android.camera.action.CROP");
        // Reads the image from the crop intent's data uri, then writes its top-left square of side
        // min(width, height), 200 for the 300 by 200 photo, to the output uri the app put in the
        // extra.
        Bitmap source = BitmapFactory.decodeFile(crop.getData().getPath());
        int side = Math.min(source.getWidth(), source.getHeight());
        File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // Creates the output's folder in case the path the app chose does not exist yet.
        output.getParentFile().mkdirs();
        writeJpeg(Bitmap.createBitmap(source, 0, 0, side, side), output);
        // The result intent is empty: the app has to read the cropped image from the output file
        // it named.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Polls for up to 15000 until finish becomes clickable, which only happens once the
        // cropped photo has been taken in.
        assertTrue(AppRun.idleUntil(() -> base.findViewById(R.id.finish_btn).isClickable(), 15000));
    }

    @Test
    public void personalInfoUploadsTheCroppedHeadPhotoAndSavesTheFieldsTheScreenAsksFor() throws Exception {
        // startLoggedIn logs the account in and returns the intent of the first screen it opens;
        // for this account that is the personal info screen.
        Activity base = AppRun.launch(AppRun.startLoggedIn("13800000004", "secret4"));
        assertEquals(RegisterBaseInfoActivity.class, base.getClass());
        fillBaseInfo(base);
        base.findViewById(R.id.finish_btn).performClick();
        assertEquals(RegisterOtherInfoActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        org.json.JSONObject profile = server.findUser("13800000004").profile;
        // Gender 0 is what the girl radio button checked in fillBaseInfo saves.
        assertEquals(0, profile.getInt("gender"));
        assertEquals("北京 海淀区", profile.getString("cityZh"));
        // A nonzero mainPhotoId shows the cropped photo reached the server.
        assertTrue(server.findUser("13800000004").mainPhotoId != 0);

        // With the first screen saved, a new login for the same account now opens home instead.
        assertEquals(HomeActivity.class.getName(), AppRun.startLoggedIn("13800000004", "secret4").getComponent().getClassName());
    }

    @Test
    public void theUploadedHeadPhotoAndTheGenderAreTheMembersOnTheHomeThatOpens() throws Exception {
        Activity base = AppRun.launch(AppRun.startLoggedIn("13800000004", "secret4"));
        fillBaseInfo(base);
        base.findViewById(R.id.finish_btn).performClick();
        // Launches the second screen and takes its wait-finish option instead of filling it, which
        // starts the next screen.
        AppRun.launch(AppRun.nextStarted(10000)).findViewById(R.id.wait_finish_tv).performClick();
        Activity home = AppRun.launch(AppRun.nextStarted(10000));
        assertEquals(HomeActivity.class, home.getClass());
        // The user's main photo address must contain /img/<id>_ with the id the server gave the
        // upload, so the uploaded file is the one in use.
        assertTrue(com.prilavia.date.PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainPhoto()
                .contains("/img/" + server.findUser("13800000004").mainPhotoId + "_"));
        // she registered as a woman: the men recommended are 他
        assertTrue(AppRun.idleUntil(() -> "他还没有回答问题".equals(((android.widget.TextView) home.findViewById(R.id.preferred_askinfo_no_tv)).getText().toString()), 10000));
    }

    @Test
    public void basicProfileSavesEducationIncomeHeightAndNationalityThenOpensHome() throws Exception {
        Activity base = AppRun.launch(AppRun.startLoggedIn("13800000004", "secret4"));
        fillBaseInfo(base);
        base.findViewById(R.id.finish_btn).performClick();
        Activity other = AppRun.launch(AppRun.nextStarted(10000));
        other.findViewById(R.id.education_ll).performClick();
        // Picked items map to saved codes one above their index: education item 3 gives 4, income
        // item 2 gives 3, nationality item 1 gives 2.
        pick(R.id.wv_dialog_single_select_center, 3, R.id.btn_dialog_single_selected_ok);
        other.findViewById(R.id.income_ll).performClick();
        pick(R.id.wv_dialog_single_select_center, 2, R.id.btn_dialog_single_selected_ok);
        // Finish stays disabled until height and nationality are picked as well.
        assertFalse(other.findViewById(R.id.finish_btn).isClickable());
        other.findViewById(R.id.height_ll).performClick();
        pick(R.id.wv_dialog_single_select_center, 21, R.id.btn_dialog_single_selected_ok); // 144 + 21
        other.findViewById(R.id.nationality_ll).performClick();
        pick(R.id.wv_dialog_single_select_center, 1, R.id.btn_dialog_single_selected_ok);
        other.findViewById(R.id.finish_btn).performClick();
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());

        org.json.JSONObject profile = server.findUser("13800000004").profile;
        // Joins the four saved values into one string so that a failure shows all of them at once.
        assertEquals("4 3 165 2", profile.getInt("education") + " " + profile.getInt("income") + " "
                + profile.getInt("height") + " " + profile.getInt("nationality"));
        // A fresh login reloads the user info the application holds, which must carry the saved
        // height.
        AppRun.startLoggedIn("13800000004", "secret4");
        assertEquals(165, com.prilavia.date.PrilaviaDateApplication.getInstance().getUser_info().getResult().getHeight());
    }

    @Test
    public void basicProfileKeepsTheFieldsNotPickedAgain() throws Exception {
        // This account already has a full profile; opening the second screen and finishing at once
        // must keep its stored values.
        AppRun.startLoggedIn("13800000001", "secret1");
        Activity other = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterOtherInfoActivity.class));
        other.findViewById(R.id.finish_btn).performClick();
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        com.prilavia.date.been.user.User_Register_Result user = com.prilavia.date.PrilaviaDateApplication.getInstance().getUser_info().getResult();
        // Codes 4, 4 and 1 are what the account held before the screen opened, unchanged because
        // nothing was picked.
        assertEquals("4 4 1", user.getEducation().getCode() + " " + user.getIncome().getCode() + " " + user.getNationality().getCode());
        // The nationality keeps its details as well as its code.
        assertNotNull(user.getNationality().getDetails());
    }

    @Test
    public void aPartnerAccountBindsAPhoneWithItsCodeThenOpensHome() throws Exception {
        Activity entry = AppRun.start();
        entry.findViewById(R.id.rl_prilavia_login).performClick();
        Activity login = AppRun.launch(AppRun.nextStarted(5000));
        type(login, R.id.et_prilavia_login_user, "zhiyin_chen");
        type(login, R.id.et_prilavia_login_password, "partner5");
        login.findViewById(R.id.login_btn).performClick();
        // After a partner login that has no phone, the app opens the phone-binding screen.
        Activity bind = AppRun.launch(AppRun.nextStarted(10000));
        assertEquals(RegisterBindPhoneActivity.class, bind.getClass());
        type(bind, R.id.phone_num_et, "139 0000 0031");
        bind.findViewById(R.id.phone_code_btn).performClick();
        assertTrue(AppRun.toastShows("验证码发送成功", 10000));
        String code = server.captchas.get("13900000031");
        // Same choice of a surely wrong code as in the register test.
        type(bind, R.id.phone_code_et, code.equals("111111") ? "222222" : "111111");
        bind.findViewById(R.id.finish_btn).performClick();
        assertTrue(AppRun.toastShows("验证码错误", 10000));

        type(bind, R.id.phone_code_et, code);
        bind.findViewById(R.id.finish_btn).performClick();
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        // Once the phone is bound and home opens, the server's isPhone field for the partner
        // account reads 0.
        assertEquals(0, server.findUser("zhiyin_chen").isPhone);
    }
}
