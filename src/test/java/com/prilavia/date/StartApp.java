package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMChatManager;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The start, not part of the test run (README: mvn test -Dtest=StartApp): starts the replacement server,
 * lets Robolectric build the app from its manifest, launches the manifest's launcher activity and follows
 * the app from screen to screen, printing each screen's activity and visible texts and writing a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        server = ReplacementServer.shared();
        // -Dstart.upgrade=VERSION and -Dstart.wallpaper=VERSION have the server offer a newer client or wallpaper
        if (System.getProperty("start.upgrade") != null) {
            server.setUpgrade(System.getProperty("start.upgrade"), "修复若干问题", new byte[4096]);
        }
        if (System.getProperty("start.wallpaper") != null) {
            Bitmap wallpaper = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.rgb(0x33, 0x66, 0xcc));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            wallpaper.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.setWallpaper(System.getProperty("start.wallpaper"), png.toByteArray());
        }
        if (System.getProperty("start.login") != null) { // -Dstart.login=PHONE:PASSWORD, as saved by a login
            String[] login = System.getProperty("start.login").split(":", 2);
            DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("date");
            DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(login[0]);
            DateUserPrefs.setPRILAVIA_DATE_USER_PASSWORD(login[1]);
        }
        if (System.getProperty("start.partner") != null) { // -Dstart.partner=NAME:PASSWORD, a saved partner login
            String[] login = System.getProperty("start.partner").split(":", 2);
            DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("prilavia");
            DateUserPrefs.setPRILAVIA_USER_NAME(login[0]);
            DateUserPrefs.setPRILAVIA_USER_PASSWORD(login[1]);
        }
        // -Dstart.skip=A,B: screens (by class name) that are reported when started but not launched
        List<String> skip = Arrays.asList(System.getProperty("start.skip", "").split(","));
        // -Dstart.steps="click:ID;type:ID=TEXT;sms:ID=PHONE;open:SCREEN;elsewhere;back;wait": the user's input, each on the screen (or dialog) shown
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.steps", "").split(";")));
        steps.remove("");
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Deque<Activity> back = new ArrayDeque<>();
        while (next != null || !steps.isEmpty()) {
            if (next != null && skip.contains(next.getComponent().getShortClassName().replaceAll(".*\\.", ""))) {
                System.out.println("started " + next.getComponent().getShortClassName() + " (skipped)");
            } else if (next != null) {
                if (activity != null) {
                    back.push(activity);
                }
                activity = AppRun.launch(next);
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            } else {
                if (activity.isFinishing() && !back.isEmpty()) { // a finished screen uncovers the one before
                    while (activity.isFinishing() && !back.isEmpty()) {
                        activity = back.pop();
                    }
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
                }
                String step = steps.poll();
                System.out.println("step " + step);
                act(activity, step);
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName() + "-" + step.split("=")[0].replace(":", "-"), activity.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            next = AppRun.nextStarted(steps.isEmpty() ? 15000 : 3000);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + toastTexts(ShadowToast.getLatestToast().getView()));
            }
        }
        System.out.println("no further screen");
    }

    private ReplacementServer server;
    private Dialog shownDialog;
    private int toasts;
    private int screen;

    /** Does one step of the user's input on the activity, or on its dialog where the view stands there. */
    private void act(Activity activity, String step) throws ClassNotFoundException {
        if (step.equals("back")) {
            activity.onBackPressed();
            return;
        }
        if (step.equals("wait")) {
            return;
        }
        if (step.equals("elsewhere")) { // the chat server reports this account logged in on another device
            EMChatManager.getInstance().loggedInElsewhere();
            return;
        }
        if (step.startsWith("open:")) { // opens a screen of the app, as a skipped screen's menu would
            activity.startActivity(new Intent(activity, Class.forName("com.prilavia.date.activity." + step.substring(5))));
            return;
        }
        String[] parts = step.split(":", 2)[1].split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null) {
            view = ShadowDialog.getLatestDialog().findViewById(id);
        }
        if (step.startsWith("type:")) {
            ((TextView) view).setText(parts[1]);
        } else if (step.startsWith("sms:")) { // sms:VIEW_ID=PHONE types the code the server sent to PHONE
            ((TextView) view).setText(server.captchas.get(parts[1]));
        } else {
            view.performClick();
        }
    }

    /** The texts of a toast's view, which is never shown under Robolectric. */
    private static String toastTexts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(toastTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private void show(String name, View root) throws Exception {
        String file = String.format("%02d-%s", ++screen, name);
        System.out.println("screen " + file + ": " + AppRun.texts(root) + " -> " + AppRun.screenshot(root, file));
    }
}
