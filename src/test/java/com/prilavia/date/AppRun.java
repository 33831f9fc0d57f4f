package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as the host would: the main looper, started activities, screens. */
public final class AppRun {

    private AppRun() {
    }

    /** Keeps the main looper going (its clock too) until the condition holds or the time runs out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** Waits for the app to start an activity and returns its intent, or null. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Creates, starts and resumes the activity an intent names, as the host does. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from the manifest's launcher activity and returns the screen the splash opens. */
    public static Activity start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = nextStarted(20000);
        return next == null ? null : launch(next);
    }

    /** Saves a phone account's login as the app does, starts the app and returns the intent the splash opens. */
    public static Intent startLoggedIn(String phone, String password) throws Exception {
        DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("date");
        DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(phone);
        DateUserPrefs.setPRILAVIA_DATE_USER_PASSWORD(password);
        android.app.Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextStarted(20000);
    }

    /** Waits until a toast (the app's own view or a plain text) shows the text. */
    public static boolean toastShows(String text, long millis) throws InterruptedException {
        return idleUntil(() -> {
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            return toast != null && (text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    || toast.getView() != null && holds(toast.getView(), text));
        }, millis);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts shown under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws a window's views into a PNG under target/screens/. */
    public static File screenshot(View root, String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stops the verification-code countdowns, whose threads would otherwise tick into the next test. */
    public static void stopCountdowns() throws InterruptedException {
        PrilaviaDateApplication app = PrilaviaDateApplication.getInstance();
        for (PrilaviaDateApplication.CountdownThread timer : new PrilaviaDateApplication.CountdownThread[] {
                app.verifyCodeTimerW, app.verifyCodeTimerX, app.verifyCodeTimerY, app.verifyCodeTimerZ}) {
            if (timer != null) {
                timer.stopped = true;
                timer.interrupt();
                timer.join(2000);
            }
        }
    }
}
