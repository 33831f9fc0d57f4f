/*
 * Drives the older registration wizard's screens under Robolectric against the shared replacement
 * server. Each test launches a screen through AppRun, fills its text or turns its wheels, and taps
 * its step or title button. It then checks the next started activity, a toast, or the user record
 * the server holds. A screen started for a result is run as its own activity, and its result is
 * handed back to the caller with receiveResult. Helpers set WheelView items and idle the main
 * looper so each change reaches its listeners before the confirm tap. Several tests log in again
 * after saving and read PrilaviaDateApplication's user info, so the check covers what the server
 * stored and sent back.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.widgets.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The older wizard's phone, photo, attribute, confirm and complete-profile screens, started as the host would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderWizardScreensTest {

    /**
     * The shared server, read after the screens act for issued captchas and for stored users.
     */
    private ReplacementServer server;
    /**
     * Application context used to build every intent and to reach the location service whose fix
     * is simulated.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Fetched before each test; tests look users up in it by phone number after the wizard has
        // talked to it.
        server = ReplacementServer.shared();
    }

    @Test
    public void phoneAndPasswordStepsRegisterTheNumberWithItsLocationThenOpenTheGenderStep() throws Exception {
        // The fix is simulated before the input screen starts so a location read during
        // registration can find it; the final assertion expects these same coordinates, giving
        // "39.9 116.4", on the stored user.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity input = AppRun.launch(new Intent(app, RegisterBindPhoneInputActivity.class));
        ((TextView) input.findViewById(R.id.et_phone_input_phone_num)).setText("13800000001");
        input.findViewById(R.id.rl_common_bottom_step_button).performClick();
        // The first number is one the server already holds, so the step shows the toast and starts
        // nothing.
        assertTrue(AppRun.toastShows("该手机号已注册\n请直接登录", 5000));

        // The condition never holds, so this just runs the looper for the full 600 ms; the pause
        // keeps the next tap from counting as the same tap, since taps closer than half a second
        // count as one.
        AppRun.idleUntil(() -> false, 600);
        ((TextView) input.findViewById(R.id.et_phone_input_phone_num)).setText("13912345678");
        input.findViewById(R.id.rl_common_bottom_step_button).performClick();
        // The next started intent must be the password step; it is launched so its fields can be
        // filled.
        Activity password = AppRun.launch(AppRun.nextStarted(5000));
        assertEquals(RegisterBindPhonePasswordActivity.class, password.getClass());
        ((TextView) password.findViewById(R.id.et_guide_phone_bind_proving_num)).setText(server.captchas.get("13912345678"));
        ((TextView) password.findViewById(R.id.et_guide_phone_bind_password)).setText("pass1234");
        AppRun.idleUntil(() -> false, 600);
        password.findViewById(R.id.tv_common_bottom_step_intro).performClick();
        // Submitting a valid code and password starts the gender step.
        assertEquals(RegisterBindGender.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
        assertFalse(AppRun.addressesHold("pass1234")); // the password goes in the request's body

        // Logging in again makes the server's copy of the new user available; its JSON must carry
        // the simulated latitude and longitude.
        AppRun.startLoggedIn("13912345678", "pass1234");
        JSONObject user = server.findUser("13912345678").toJson(server.getUrl());
        assertEquals("39.9 116.4", user.getString("latitude") + " " + user.getString("longitude"));
    }

    @Test
    public void thePhotoStepFiltersCropsAndUploadsTheHeadPhotoThenOpensHome() throws Exception {
        // Member 13800000004 is used, and its stored main photo is read at the end.
        AppRun.startLoggedIn("13800000004", "secret4");
        Activity step = AppRun.launch(new Intent(app, RegisterBindPhotoActivity.class));
        step.findViewById(R.id.iv_photo_upload).performClick();
        // The upload tap opens a popup window whose take-picture item starts the picker intent
        // captured next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ablum_take_pic).performClick();
        Intent gallery = AppRun.nextStarted(5000);
        // A 300 by 200 solid-colour JPEG in the cache stands in for the picked image; its file URI
        // is the data of the gallery result.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x66, 0x99, 0x33));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's OK result goes to the step under the intent it started, which sends the
        // photo on to the filter screen.
        shadowOf(step).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answer(step, R.id.btn_right); // the filter screen: use
        answer(step, R.id.btn_right); // the crop screen: use
        AppRun.idleUntil(() -> false, 600);
        step.findViewById(R.id.rl_common_bottom_step_button).performClick();
        // The upload has to finish before home starts, hence the longer 10 s wait.
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(10000).getComponent().getClassName());
        // The stored main photo's URL must hold "/img/" followed by the main photo id and an
        // underscore, tying the uploaded file to that id.
        int photoId = server.findUser("13800000004").mainPhotoId;
        assertTrue(server.findUser("13800000004").toJson(server.getUrl()).getString("mainPhoto").contains("/img/" + photoId + "_"));
    }

    /** Runs the screen the step started for a result, taps its button and hands its result back. */
    private static void answer(Activity caller, int button) throws Exception {
        // Runs the next started screen, taps its button, then delivers its result code and intent
        // to the caller under the intent the caller started, so the caller can match the reply to
        // its request.
        Intent started = AppRun.nextStarted(5000);
        Activity screen = AppRun.launch(started);
        AppRun.idleUntil(() -> false, 600);
        screen.findViewById(button).performClick();
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theAttributeScreensTakeTheirPickAndGoOn() throws Exception {
        AppRun.startLoggedIn("13800000001", "secret1");
        // Each row pairs a screen with the screen its step button is expected to start after a
        // wheel is turned.
        Class<?>[][] steps = {
            {RegisterBindCarActivity.class, RegisterBindLinvingActivity.class},
            {RegisterBindCensusActivity.class, RegisterBindHomeActivity.class},
            {RegisterBindCookingActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindDrinkingActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindHomeSeniorityActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindHouseHoldActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindIndustryActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindLinvingActivity.class, RegisterBindMarriageActivity.class},
            {RegisterBindNationActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindParentsConditionActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindReligionActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindSmokingActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindWeightInputActivity.class, RegisterBindPhonePasswordActivity.class},
        };
        // For each row, the step button is tapped after a pick, then, except for the weight
        // screen, a fresh copy is started and its skip label is tapped; both must lead to the same
        // next screen.
        for (Class<?>[] step : steps) {
            Activity screen = AppRun.launch(new Intent(app, step[0]));
            // Moves every wheel one item off its start so a real choice is made instead of the
            // placeholder.
            turnWheels(screen.getWindow().getDecorView());
            // The weight screen has a text field instead of a wheel, so a value of 65 is typed for
            // its step to go on.
            if (screen instanceof RegisterBindWeightInputActivity) {
                ((TextView) screen.findViewById(R.id.et_weight_input_weight_num)).setText("65");
            }
            AppRun.idleUntil(() -> false, 600);
            screen.findViewById(R.id.rl_common_bottom_step_button).performClick();
            // The screen's simple name is the failure message, so a failing row names its step.
            assertEquals(step[0].getSimpleName(), step[1].getName(), AppRun.nextStarted(3000).getComponent().getClassName());
            if (!(screen instanceof RegisterBindWeightInputActivity)) { // its skip label opens the same step
                // The skip label is tapped at its centre on a fresh launch so no earlier wheel
                // turn affects it.
                AppRun.tap(AppRun.launch(new Intent(app, step[0])).findViewById(R.id.tv_common_bottom_step), 0.5f, 0.5f);
                Intent next = AppRun.nextStarted(2000);
                // A null next intent is compared as null so a missing start fails the assertion
                // with the step's name instead of throwing.
                assertEquals(step[0].getSimpleName(), step[1].getName(), next == null ? null : next.getComponent().getClassName());
            }
        }
        // A fling can land a placeholder wheel straight on its third option, past the first.
        Class<?>[][] flung = {
            {RegisterBindCarActivity.class, RegisterBindLinvingActivity.class},
            {RegisterBindHomeSeniorityActivity.class, RegisterBindChildrenActivity.class},
            {RegisterBindChildrenActivity.class, RegisterBindPhotoActivity.class},
        };
        // Wheel ids line up by index with the rows of flung.
        int[] wheels = {R.id.wv_car, R.id.wv_seniority, R.id.wv_children};
        for (int i = 0; i < flung.length; i++) {
            Activity screen = AppRun.launch(new Intent(app, flung[i][0]));
            ((WheelView) screen.findViewById(wheels[i])).setCurrentItem(3);
            AppRun.idleUntil(() -> false, 600);
            screen.findViewById(R.id.rl_common_bottom_step_button).performClick();
            Intent next = AppRun.nextStarted(5000);
            assertEquals(flung[i][0].getSimpleName(), flung[i][1].getName(), next == null ? null : next.getComponent().getClassName());
        }
        // with no housing list configured, the living step keeps its placeholder and stays
        java.util.List<com.prilavia.date.been.common.BaseEntity> housing = PrilaviaDateApplication.getConfig_dirctory().getResult().getHousing().getList();
        java.util.List<com.prilavia.date.been.common.BaseEntity> configured = new java.util.ArrayList<>(housing);
        housing.clear();
        try {
            Activity living = AppRun.launch(new Intent(app, RegisterBindLinvingActivity.class));
            ((WheelView) living.findViewById(R.id.wv_living)).setCurrentItem(3);
            AppRun.idleUntil(() -> false, 600);
            living.findViewById(R.id.rl_common_bottom_step_button).performClick();
            // A null next intent within 600 ms means the step button started nothing.
            assertEquals(null, AppRun.nextStarted(600));
        } finally {
            // Restored in finally so the shared config holds its housing list again even when the
            // assertion fails.
            housing.addAll(configured);
        }
    }

    @Test
    public void theWeightStepGoesOnOnlyWithAValidWeight() throws Exception {
        Activity screen = AppRun.launch(new Intent(app, RegisterBindWeightInputActivity.class));
        TextView weight = screen.findViewById(R.id.et_weight_input_weight_num);
        // Typing a value and then clearing it leaves the field empty after an edit, which must
        // still block the step.
        weight.setText("65");
        weight.setText("");
        AppRun.idleUntil(() -> false, 600);
        screen.findViewById(R.id.rl_common_bottom_step_button).performClick();
        assertEquals(null, AppRun.nextStarted(600));
        // A weight with a leading zero, 05, is rejected with the invalid-weight toast.
        weight.setText("05");
        screen.findViewById(R.id.rl_common_bottom_step_button).performClick();
        assertTrue(AppRun.toastShows("请输入正确的体重值", 3000));
    }

    /** Turns each wheel on the screen by one item, as a user's swipe would. */
    private static void turnWheels(android.view.View view) {
        // Each wheel found is advanced by one, and the looper idled so its change listener runs
        // before the next wheel turns.
        if (view instanceof WheelView) {
            ((WheelView) view).setCurrentItem(((WheelView) view).getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Recurses over the whole view tree; the loop condition checks for a ViewGroup on every
        // pass, so a leaf view loops zero times.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            turnWheels(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** Picks the item on the latest dialog's wheel (and on the second wheel where it has one) and confirms. */
    private static void pick(int wheel, int item, int ok) {
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(wheel)).setCurrentItem(item);
        // Idling after setting the item lets the dialog take the new selection before the confirm
        // tap reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ok).performClick();
        // Idling after the tap lets the dialog's callback update the screen before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmRowsTakeTheirPickerOrStepAndTheSubmitSavesThemAll() throws Exception {
        AppRun.startLoggedIn("13800000001", "secret1");
        // Extras put the income step in the mode that returns to the confirm screen with the
        // chosen name in its "Value" extra; selected 5 is the starting pick.
        Activity income = AppRun.launch(new Intent(app, RegisterBindIncomeActivity.class)
                .putExtra("fromTag", 2).putExtra("className", "RegisterBindIncomeActivity").putExtra("selected", 5));
        turnWheels(income.getWindow().getDecorView());
        AppRun.idleUntil(() -> false, 600);
        income.findViewById(R.id.rl_common_bottom_step_button).performClick();
        Intent back = AppRun.nextStarted(3000);
        assertEquals(PrilaviaUserConfirmActivity.class.getName(), back.getComponent().getClassName());
        String incomeName = back.getStringExtra("Value");

        // The returned intent, with a CompletePhone extra of 0 added, is launched as the confirm
        // screen itself.
        Activity confirm = AppRun.launch(back.putExtra("CompletePhone", 0));
        ListView rows = confirm.findViewById(R.id.lv_prilavia_user_confirm);
        // Rows can be clicked only once the list has an adapter.
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter() != null, 5000));
        // Row 4 opens a single-choice wheel dialog; picking index 2 is expected to save education
        // code 3.
        rows.performItemClick(null, 4, 4);
        pick(R.id.wv_dialog_single_select_center, 2, R.id.btn_dialog_single_selected_ok);
        AppRun.idleUntil(() -> false, 600);
        // The confirm screen must show the income name the step sent back.
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains(incomeName));
        confirm.findViewById(R.id.iv_common_title_right_button).performClick();
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());

        // Logging in again reloads user info from the server, so the income details and education
        // code checked are the saved ones.
        AppRun.startLoggedIn("13800000001", "secret1");
        com.prilavia.date.been.user.User_Register_Result user = PrilaviaDateApplication.getUser_info().getResult();
        assertEquals(incomeName + " " + 3, user.getIncome().getDetails() + " " + user.getEducation().getCode());
    }

    @Test
    public void theBirthdayRowOpensItsDialogOnTheBirthdaySetOrTheDefaultDate() throws Exception {
        // Member 13800000004 has no birthday set, so the year wheel starts on the current year
        // minus 18.
        confirmWithBirthdayDialog("13800000004", "secret4");
        WheelView year = ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_birthday_select_year);
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 18), year.getAdapter().getItem(year.getCurrentItem()));
        confirmWithBirthdayDialog("13800000001", "secret1"); // born 1988-05-12
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.wv_dialog_birthday_select_year, R.id.wv_dialog_birthday_select_month, R.id.wv_dialog_birthday_select_day}) {
            WheelView wheel = ShadowDialog.getLatestDialog().findViewById(id);
            shown.append(wheel.getAdapter().getItem(wheel.getCurrentItem())).append(' ');
        }
        // Month and day show as two digits, and each wheel's text is followed by a space, hence
        // the trailing one.
        assertEquals("1988 05 12 ", shown.toString());
    }

    /** The member's confirm screen with its birthday dialog open, the wheels shown. */
    private Activity confirmWithBirthdayDialog(String phone, String password) throws Exception {
        AppRun.startLoggedIn(phone, password);
        Activity confirm = AppRun.launch(new Intent(app, PrilaviaUserConfirmActivity.class));
        ListView rows = confirm.findViewById(R.id.lv_prilavia_user_confirm);
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter() != null, 5000));
        // Row 0 opens the birthday dialog; the wait ends once its day wheel has been laid out with
        // a height above zero.
        rows.performItemClick(null, 0, 0);
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_birthday_select_day).getHeight() > 0, 5000));
        return confirm;
    }

    private static void turn(int wheel, int item) throws Exception {
        // Turns the dialog's wheel to the item, then runs the looper 500 ms so the dependent
        // wheels refresh.
        AppRun.turn(ShadowDialog.getLatestDialog().findViewById(wheel), item);
        AppRun.idleUntil(() -> false, 500);
    }

    @Test
    public void theBirthdayDialogGivesFebruaryTheDaysOfTheYearOnItsWheels() throws Exception {
        confirmWithBirthdayDialog("13800000001", "secret1");
        WheelView day = ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_birthday_select_day);
        // Year items are counted from 1940, so 2003 is index 63; month index 1 is February, which
        // has 28 days in 2003 and 29 in the leap year 2004.
        turn(R.id.wv_dialog_birthday_select_year, 2003 - 1940);
        turn(R.id.wv_dialog_birthday_select_month, 1);
        assertEquals(28, day.getAdapter().getItemsCount());
        turn(R.id.wv_dialog_birthday_select_year, 2004 - 1940);
        assertEquals(29, day.getAdapter().getItemsCount());
    }

    @Test
    public void theBirthdayDialogsLastYearCapsOnlyTodaysMonthAtToday() throws Exception {
        confirmWithBirthdayDialog("13800000001", "secret1");
        WheelView day = ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_birthday_select_day);
        java.time.LocalDate today = java.time.LocalDate.now();
        // Month index 1 and day index 28 select the 29th of February 2004.
        turn(R.id.wv_dialog_birthday_select_year, 2004 - 1940);
        turn(R.id.wv_dialog_birthday_select_month, 1);
        turn(R.id.wv_dialog_birthday_select_day, 28);
        // 2004-02-29, the year turned to the last one: February keeps its days unless it is today's month or later
        turn(R.id.wv_dialog_birthday_select_year, today.getYear() - 18 - 1940);
        // When today is past February, the last year's February keeps its full length; otherwise
        // the day wheel stops at today's day. If that February has 28 days, the selected 29th
        // clamps to "28".
        int days = today.getMonthValue() > 2 ? java.time.YearMonth.of(today.getYear() - 18, 2).lengthOfMonth() : today.getDayOfMonth();
        assertEquals(days, day.getAdapter().getItemsCount());
        assertEquals(String.format("%02d", Math.min(29, days)), day.getAdapter().getItem(day.getCurrentItem()));
    }

    @Test
    public void theConfirmScreenSavesABirthdayOfOneDigitMonthAndDay() throws Exception {
        Activity confirm = confirmWithBirthdayDialog("13800000001", "secret1");
        // Indexes 50, 2 and 7 give year 1990, month 03 and day 08, so the saved birthday must
        // carry zero-padded month and day.
        turn(R.id.wv_dialog_birthday_select_year, 1990 - 1940);
        turn(R.id.wv_dialog_birthday_select_month, 2);
        turn(R.id.wv_dialog_birthday_select_day, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_birthday_selected_ok).performClick();
        AppRun.idleUntil(() -> false, 300);
        confirm.findViewById(R.id.iv_common_title_right_button).performClick();
        // Saving is asynchronous, so the stored profile is polled for up to 10 s.
        assertTrue(AppRun.idleUntil(() -> "1990-03-08 00:00:00".equals(server.findUser("13800000001").profile.optString("birthday")), 10000));
    }

    @Test
    public void completeProfileAsksForEachMissingFieldAndSavesThem() throws Exception {
        AppRun.startLoggedIn("13800000004", "secret4");
        Activity complete = AppRun.launch(new Intent(app, UserCompleteProfileActivity.class));
        ListView rows = complete.findViewById(R.id.lv_prilavia_user_confirm);
        // Submitting before any pick must show a toast naming the first missing field.
        complete.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("请完成购房情况", 5000));
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            rows.performItemClick(null, row, row);
            // Row 2 uses a two-wheel area dialog, with item 1 set on the left wheel and item 1
            // picked on the right; every other row takes item 1 of a single-choice wheel.
            if (row == 2) {
                ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_area_select_left)).setCurrentItem(1);
                pick(R.id.wv_dialog_area_select_right, 1, R.id.btn_dialog_area_ok);
            } else {
                pick(R.id.wv_dialog_single_select_center, 1, R.id.btn_dialog_single_selected_ok);
            }
        }
        AppRun.idleUntil(() -> false, 600);
        complete.findViewById(R.id.iv_common_title_right_button).performClick();
        assertTrue(AppRun.toastShows("更新成功", 5000));
        assertTrue(complete.isFinishing());
        AppRun.startLoggedIn("13800000004", "secret4");
        com.prilavia.date.been.user.User_Register_Result user = PrilaviaDateApplication.getUser_info().getResult();
        // Picking item 1 is expected to save code 2 on the housing and parents rows, and the area
        // pick to save code 102102 as the registered place.
        assertEquals("2 2 102102", user.getHousing().getCode() + " " + user.getParentssituationu().getCode() + " " + user.getRegistered().getCode());
    }

    @Test
    public void aPhysicalCardMakesTheMemberVipThenRegistrationGoesOn() throws Exception {
        AppRun.startLoggedIn("13800000004", "secret4");
        Activity card = AppRun.launch(new Intent(app, RegisterBindPhysicalCardActivity.class).putExtra("comefrom", 0));
        ((TextView) card.findViewById(R.id.et_card_num)).setText("6601000001");
        ((TextView) card.findViewById(R.id.et_card_pw)).setText("111111");
        card.findViewById(R.id.iv_guide_common_title_right).performClick();
        // A wrong card password shows the error toast and starts nothing.
        assertTrue(AppRun.toastShows("卡号或密码错误", 5000));
        AppRun.idleUntil(() -> false, 600);
        ((TextView) card.findViewById(R.id.et_card_pw)).setText("357159");
        card.findViewById(R.id.iv_guide_common_title_right).performClick();
        assertEquals(RegisterBindGender.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());

        AppRun.startLoggedIn("13800000004", "secret4");
        // A fresh login reads the user from the server, where the accepted card must have set VIP.
        assertTrue(PrilaviaDateApplication.getUser_info().getResult().isVIP());
    }
}
