package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilavia.date.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in place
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
        // -Dstart.steps="click:ID;type:ID=TEXT;back;wait": the user's input, each on the screen (or dialog) shown
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.steps", "").split(";")));
        steps.remove("");
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start.pushTag") != null) { // -Dstart.pushTag=300: the splash opens that home tab, as a push does
            next.putExtra("PushTag", Integer.parseInt(System.getProperty("start.pushTag")));
        }
        Activity activity = null;
        while (next != null || !steps.isEmpty()) {
            if (next != null && next.getComponent() == null) { // a system screen (picker, camera): a step answers it
                System.out.println("system screen " + next.getAction());
                next = null;
                continue;
            }
            if (next != null) {
                activity = AppRun.launch(next);
                launched.add(activity);
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            } else {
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
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + AppRun.texts(toast.getView()));
            }
        }
        System.out.println("no further screen");
    }

    private ReplacementServer server;
    private final List<Activity> launched = new ArrayList<>();
    private Dialog shownDialog;
    private Toast toast;
    private int screen;

    /** Does one step of the user's input on the activity, or on its dialog where the view stands there. */
    private void act(Activity activity, String step) throws Exception {
        if (step.equals("back")) {
            activity.onBackPressed();
            return;
        }
        if (step.equals("wait")) {
            return;
        }
        if (step.equals("home")) { // the user leaves the app: its screen is paused and stopped
            for (Activity started : launched) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(started);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(started);
            }
            launched.clear();
            return;
        }
        if (step.equals("notification")) { // the user taps the newest notification
            List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
            Notification notification = shown.get(shown.size() - 1);
            System.out.println("notification: " + notification.tickerText + " / " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            notification.contentIntent.send();
            return;
        }
        if (step.equals("picture")) { // the picker or camera the screen asked for hands back a picture
            ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = output != null ? new File(output.getPath()) : new File(activity.getCacheDir(), "picked.png");
            Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x33, 0x99, 0x66));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)));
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
        } else if (step.startsWith("chat:")) { // chat:PHONE=TEXT: that member's message reaches the logged-in one
            AppRun.chatFrom(server, parts[0], parts[1]);
        } else if (step.startsWith("item:") || step.startsWith("long:")) { // item:LIST_ID=N taps row N, long: presses it
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(parts[1]);
            View child = list.getChildAt(row - list.getFirstVisiblePosition());
            if (step.startsWith("item:")) {
                list.performItemClick(child, row, list.getItemIdAtPosition(row));
            } else {
                list.getOnItemLongClickListener().onItemLongClick(list, child, row, list.getItemIdAtPosition(row));
            }
        } else if (step.startsWith("press:")) { // press:ID=MILLIS holds the view down that long
            if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                AppRun.idleUntil(() -> false, Long.parseLong(parts[1]));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        } else {
            view.performClick();
        }
    }

    private void show(String name, View root) throws Exception {
        String file = String.format("%02d-%s", ++screen, name);
        System.out.println("screen " + file + ": " + AppRun.texts(root) + " -> " + AppRun.screenshot(root, file));
    }
}
