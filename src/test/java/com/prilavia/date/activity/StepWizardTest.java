/*
 * Walks the older step wizard from saved step 0 to the head photo step and checks the profile the
 * server stored from the picks. Each started screen is launched, male is chosen on the gender
 * screen, every wheel is turned one item by turnWheels, and the bottom step button moves on. The
 * loop stops when the next intent names RegisterBindPhotoActivity, without launching that screen.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The step-by-step wizard of the older version, started as the host would start its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepWizardTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    @Test
    public void theStepsFromTheSavedStepSaveEachPickUpToTheHeadPhotoStep() throws Exception {
        AppRun.startLoggedIn("13800000004", "secret4");
        AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), StepContentActivity.class)
                .putExtra("user_regist_step", 0));
        Intent next = AppRun.nextStarted(5000);
        // If a step starts nothing in time, nextStarted returns null and the loop throws instead
        // of hanging.
        while (!next.getComponent().getClassName().equals(RegisterBindPhotoActivity.class.getName())) {
            Activity step = AppRun.launch(next);
            // The gender screen uses buttons, not wheels, so male is clicked there, which the
            // stored gender 1 reflects.
            if (step instanceof RegisterBindGender) {
                step.findViewById(R.id.iv_gender_bind_male).performClick();
            }
            turnWheels(step.getWindow().getDecorView());
            AppRun.idleUntil(() -> false, 600); // past the double-click guard
            step.findViewById(R.id.rl_common_bottom_step_button).performClick();
            next = AppRun.nextStarted(5000);
        }
        JSONObject profile = server.findUser("13800000004").profile;
        // Each value is what a single one-item turn from the wheel's starting position gives,
        // joined into one string so a failure shows all of them.
        assertEquals("1 1980-07-16 170 101101 101101 1 5 5 1 1 1", profile.getInt("gender") + " "
                + profile.getString("birthday").substring(0, 10) + " " + profile.getInt("height") + " "
                + profile.getString("city") + " " + profile.getString("homeTown") + " " + profile.getInt("education") + " "
                + profile.getInt("income") + " " + profile.getInt("newNature") + " " + profile.getInt("newWorkStatus") + " "
                + profile.getInt("marriage") + " " + profile.getInt("haveChildren"));
        assertEquals("北京 东城区", profile.getString("cityZh"));
    }

    /** Turns each wheel on the screen by one item, as a user's swipe would. */
    private static void turnWheels(android.view.View view) {
        // Idles after each turn so work the turn queued runs before later wheels are reached.
        if (view instanceof com.prilavia.date.widgets.WheelView) {
            com.prilavia.date.widgets.WheelView wheel = (com.prilavia.date.widgets.WheelView) view;
            wheel.setCurrentItem(wheel.getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks the view tree depth first; the instanceof test in the loop condition gives leaf
        // views zero iterations.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            turnWheels(((android.view.ViewGroup) view).getChildAt(i));
        }
    }
}
