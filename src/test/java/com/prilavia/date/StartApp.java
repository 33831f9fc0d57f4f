package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMChatManager;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.widgets.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
        if (Boolean.getBoolean("start.realAnimations")) org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true); // the views animate as the screens are drawn, as on a device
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
        // -Dstart.ringtones=TITLE,TITLE: the device's alarm sounds; a device always has a default one
        Ringtones.install(System.getProperty("start.ringtones", "Alarm").split(","));
        // -Dstart.steps="click:ID;type:ID=TEXT;code:ID=PHONE;wheel:ID=ITEM;scroll:ID[=ITEM];item:ID=N;touch:ID=FX,FY;
        // open:CLASS;page:WEBVIEW_ID=CHOICE;page:URL;alarm;chat:PHONE=TEXT;
        // long:ID=N;press:ID=MILLIS;home;notification;elsewhere;back;wait": the user's input, each on the screen (or dialog)
        // shown. code: (or sms:) types the one texted to PHONE; wheel: (or scroll: with an item) turns a wheel; scroll: without one
        // has a list stop at its end; open: (or start:) has the host start an activity of the manifest; alarm has the host
        // deliver the next scheduled alarm
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.steps", "").split(";")));
        steps.remove("");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage in, with room
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start.pushTag") != null) { // -Dstart.pushTag=500: the home tab to open, as a push does
            next.putExtra("PushTag", Integer.getInteger("start.pushTag"));
        }
        Activity activity = null;
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        boolean quick = false;
        while (next != null || !steps.isEmpty()) {
            boolean stepped = next == null;
            if (next != null && next.getComponent() == null) { // for the host: gallery, camera, crop, browser, dialer ...
                System.out.println("to the host: " + next);
                if (next.getAction() != null && next.getAction().matches(".*(GET_CONTENT|PICK|IMAGE_CAPTURE|CROP)")) {
                    AppRun.hostAnswers(activity, next, System.getProperty("start.image", ""));
                }
                AppRun.idleUntil(() -> false, 1500);
            } else if (next != null) {
                ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                try {
                    screens.push(opened.setup());
                } catch (RuntimeException e) { // a screen that does not open yet: closed, the input goes on on the one before
                    System.out.println("screen " + next.getComponent().getShortClassName() + " does not open: " + e);
                    e.printStackTrace(System.out);
                    if (opened.get().getWindow().getDecorView().isAttachedToWindow()) {
                        opened.get().getWindowManager().removeViewImmediate(opened.get().getWindow().getDecorView());
                    }
                    next = AppRun.nextStarted(3000);
                    continue;
                }
                activity = screens.peek().get();
                launched.add(activity);
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            } else {
                String step = steps.poll();
                System.out.println("step " + step);
                act(activity, step);
                quick = step.equals("back") && "back".equals(steps.peek()); // back twice: pressed again at once
                AppRun.idleUntil(() -> false, quick ? 100 : 1500);
                if (!activity.isFinishing()) { // a closing screen may have recycled what it drew
                    show(activity.getClass().getSimpleName() + "-" + step.split("=")[0].replaceAll("[:/?]+", "-"), activity.getWindow().getDecorView());
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && (dialog != shownDialog || stepped) && dialog.isShowing()) { // new, or after a step on it
                shownDialog = dialog;
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            host(app);
            next = AppRun.nextStarted(steps.isEmpty() ? 15000 : quick ? 100 : 3000);
            if (next == null && activity.isFinishing() && screens.size() > 1) { // closed: the screen before shows again
                while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                    Activity closed = screens.pop().get();
                    System.out.println("result of " + closed.getClass().getSimpleName() + ": " + shadowOf(closed).getResultCode() + " "
                            + (shadowOf(closed).getResultIntent() == null ? "" : shadowOf(closed).getResultIntent().toUri(0)));
                    try { // one started for a result hands it to the screen before
                        shadowOf(screens.peek().get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                    } catch (RuntimeException notForResult) {
                    }
                }
                if (screens.peek().get().isFinishing()) { // the app closed its last screen
                    System.out.println("all screens closed");
                } else {
                    activity = screens.peek().pause().resume().get();
                    AppRun.idleUntil(() -> false, 1500);
                    show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                }
            }
            if (ShadowToast.shownToastCount() > toasts) { // the app shows one toast again and again
                toasts = ShadowToast.shownToastCount();
                android.widget.Toast toast = ShadowToast.getLatestToast(); // a plain toast has no view here
                System.out.println("toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : AppRun.texts(toast.getView())));
            }
        }
        System.out.println("no further screen");
    }

    private ReplacementServer server;
    private final List<Activity> launched = new ArrayList<>();
    private Dialog shownDialog;
    private int toasts;
    private int screen;

    private Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int notified;
    private long alarmAt;

    /** What the host does beside the screens: runs and stops the app's services, shows its notifications and alarms. */
    private void host(Application app) throws Exception {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1));
            System.out.println("service started: " + name);
        }
        for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
            if (running != null) {
                running.destroy();
                System.out.println("service stopped: " + service.getComponent().getClassName());
            }
        }
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notified < notifications.size(); notified++) {
            Bundle extras = notifications.get(notified).extras;
            System.out.println("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        if (alarm != null && alarm.getTriggerAtMs() != alarmAt) {
            alarmAt = alarm.getTriggerAtMs();
            System.out.println("alarm set: " + gmt8(alarmAt) + " -> " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    private static String gmt8(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT+8'");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }

    /** Does one step of the user's input on the activity, or on its dialog where the view stands there. */
    private void act(Activity activity, String step) throws Exception {
        if (step.equals("back")) { // the back key, to the shown dialog's window or the screen's, down and up
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    activity.dispatchKeyEvent(key);
                }
            }
            return;
        }
        if (step.equals("wait")) {
            return;
        }
        if (step.equals("elsewhere")) { // the chat server reports this account logged in on another device
            EMChatManager.getInstance().loggedInElsewhere();
            return;
        }
        if (step.equals("alarm")) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            if (next == null) {
                System.out.println("step alarm: no alarm is set");
                return;
            }
            System.out.println("alarm delivered: " + gmt8(next.getTriggerAtMs()));
            alarmAt = 0;
            alarms.fireAlarm(next);
            return;
        }
        if (step.startsWith("open:") || step.startsWith("start:")) { // open:CLASS: the host starts one of the app's
            String name = step.substring(step.indexOf(':') + 1); // activities, e.g. activity.OrderCenterActivity or CardActivity
            String[] extras = name.contains("?") ? name.substring(name.indexOf('?') + 1).split("&") : new String[0];
            name = name.split("\\?")[0]; // CLASS?KEY=TEXT&KEY=#NUMBER: with the extras the host hands on
            Class<?> type;
            try {
                type = Class.forName("com.prilavia.date." + name.split("\\?")[0]);
            } catch (ClassNotFoundException e) {
                type = Class.forName("com.prilavia.date.activity." + name.split("\\?")[0]);
            }
            Intent intent = new Intent(activity, type);
            for (String extra : extras) { // KEY=#NUMBER a number, data= its data, a file: value a Uri; @pic stands
                String[] pair = extra.split("=", 2); // for a picture on the phone, @out for a new file
                String value = pair[1].replace("@pic", pair[1].contains("@pic") ? picture(activity) : "").replace("@out", activity.getCacheDir() + "/out" + System.nanoTime() + ".jpg");
                if (value.startsWith("#")) {
                    intent.putExtra(pair[0], Integer.parseInt(value.substring(1)));
                } else if (pair[0].equals("data")) {
                    intent.setData(Uri.parse(value));
                } else if (value.startsWith("file:")) {
                    intent.putExtra(pair[0], Uri.parse(value));
                } else {
                    intent.putExtra(pair[0], value);
                }
            }
            activity.startActivity(intent);
            return;
        }
        if (step.startsWith("page:")) { // page:WEBVIEW_ID[=CHOICE]: the loaded page calls the app's JS bridge
            String[] page = step.substring(5).split("=", 2); // page:URL: the shown page moves to this address (a link, a form sent)
            WebView web = step.contains("://") ? find(activity.getWindow().getDecorView(), WebView.class)
                    : activity.findViewById(activity.getResources().getIdentifier(page[0], "id", activity.getPackageName()));
            if (web == null) {
                System.out.println("step " + step + ": no such view on the screen");
                return;
            }
            String html = step.contains("://") ? AppRun.browse(web, step.substring(5)) : AppRun.playPage(web, page.length > 1 ? page[1] : "");
            System.out.println("page: " + html.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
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
        String[] parts = step.split(":", 2)[1].split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null) {
            view = ShadowDialog.getLatestDialog().findViewById(id);
        }
        if (id == 0 && step.startsWith("click:")) { // click:TEXT taps the view that shows this text (one with no id)
            ArrayList<View> shown = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(shown, parts[0], View.FIND_VIEWS_WITH_TEXT);
            view = shown.isEmpty() ? null : shown.get(0);
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) { // or on its pop-up window
            view = popup.getContentView().findViewById(id);
        }
        if (view == null && !step.startsWith("chat:")) {
            System.out.println("step " + step + ": no such view on the screen");
        } else if (step.startsWith("type:")) {
            ((TextView) view).setText(parts[1]);
        } else if (step.startsWith("code:") || step.startsWith("sms:")) {
            ((TextView) view).setText(server.captchas.get(parts[1]));
        } else if (step.startsWith("wheel:") || step.startsWith("scroll:") && parts.length > 1) {
            AppRun.turn((WheelView) view, Integer.parseInt(parts[1]));
        } else if (step.startsWith("item:")) { // item:ID=N, the list's row or the group's child N
            int n = Integer.parseInt(parts[1]);
            AdapterView<?> list = find(view, AdapterView.class);
            if (list != null) {
                list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, n);
            } else {
                ((ViewGroup) view).getChildAt(n).performClick();
            }
        } else if (step.startsWith("scroll:")) { // scroll:ID, the list stops scrolling at its end
            AbsListView list = find(view, AbsListView.class);
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } else if (step.startsWith("touch:")) { // touch:ID=FX,FY, a tap at these fractions of the view's size
            String[] at = parts[1].split(",");
            AppRun.tap(view, Float.parseFloat(at[0]), Float.parseFloat(at[1]));
        } else if (step.startsWith("swipe:")) { // swipe:ID=FX,FY,TX,TY, a quick drag between these fractions of the view, through its window
            String[] at = parts[1].split(",");
            int[] origin = new int[2];
            view.getLocationInWindow(origin);
            float[] x = {origin[0] + view.getWidth() * Float.parseFloat(at[0]), origin[0] + view.getWidth() * Float.parseFloat(at[2])};
            float[] y = {origin[1] + view.getHeight() * Float.parseFloat(at[1]), origin[1] + view.getHeight() * Float.parseFloat(at[3])};
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x[0], y[0], 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (x[0] + x[1]) / 2, (y[0] + y[1]) / 2, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x[1], y[1], 0));
        } else if (step.startsWith("chat:")) { // chat:PHONE=TEXT: that member's message reaches the logged-in one
            if (server.findUser(parts[0]) == null) { // chat:ACCOUNT=TEXT from a chat account that is no member, e.g. shark
                AppRun.chatFromAccount(parts[0], parts[1]);
            } else {
                AppRun.chatFrom(server, parts[0], parts[1]);
            }
        } else if (step.startsWith("long:") && !(view instanceof AdapterView)) { // long:ID holds a view that is no list
            view.performLongClick();
        } else if (step.startsWith("link:")) { // link:TEXT_ID=N taps the text's link N
            TextView text = (TextView) view;
            ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[Integer.parseInt(parts[1])].onClick(text);
        } else if (step.startsWith("long:")) { // long:LIST_ID=N presses row N
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(parts[1]);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        } else if (step.startsWith("press:")) { // press:ID=MILLIS holds the view down that long
            if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                AppRun.idleUntil(() -> false, Long.parseLong(parts[1]));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        } else {
            view.performClick();
        }
    }

    /** A picture on the phone (-Dstart.image, else a plain one), as the gallery holds it; its path. */
    private static String picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(System.getProperty("start.image", ""));
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0x33, 0x99, 0x66));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(String name, View root) throws Exception {
        String file = String.format("%02d-%s", ++screen, name);
        System.out.println("screen " + file + ": " + AppRun.texts(root) + " -> " + AppRun.screenshot(root, file));
    }
}
