package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.widgets.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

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
        // -Dstart.steps="click:ID;type:ID=TEXT;code:ID=PHONE;wheel:ID=ITEM;item:ID=N;scroll:ID;touch:ID=FX,FY;open:CLASS;start:CLASS;
        // page:WEBVIEW_ID=CHOICE;page:URL;back;wait": the user's input (code: the one texted to PHONE; wheel: turns a wheel
        // to an item), each on the screen (or dialog) shown
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.steps", "").split(";")));
        steps.remove("");
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start.pushTag") != null) { // -Dstart.pushTag=500: the home tab to open, as a push does
            next.putExtra("PushTag", Integer.getInteger("start.pushTag"));
        }
        Activity activity = null;
        Deque<Activity> open = new ArrayDeque<>(); // the screens not finished, the one shown on top
        while (next != null || !steps.isEmpty()) {
            if (next != null && next.getComponent() == null) { // for the host: gallery, camera, crop, browser, dialer ...
                System.out.println("to the host: " + next);
                if (next.getAction() != null && next.getAction().matches(".*(GET_CONTENT|PICK|IMAGE_CAPTURE|CROP)")) {
                    answer(activity, next);
                }
                AppRun.idleUntil(() -> false, 1500);
            } else if (next != null) {
                activity = AppRun.launch(next);
                open.push(activity);
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            } else {
                String step = steps.poll();
                System.out.println("step " + step);
                act(activity, step);
                while (open.size() > 1 && open.peek().isFinishing()) { // back on the screen below
                    open.pop();
                    activity = open.peek();
                }
                AppRun.idleUntil(() -> false, 1500);
                show(activity.getClass().getSimpleName() + "-" + step.split("=")[0].replaceAll("[^A-Za-z0-9_.]+", "-"), activity.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            next = AppRun.nextStarted(steps.isEmpty() ? 15000 : 3000);
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : AppRun.texts(toast.getView())));
            }
        }
        System.out.println("no further screen");
    }

    private ReplacementServer server;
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
        if (step.startsWith("open:") || step.startsWith("start:")) { // open:CLASS: the host starts one of the app's
            String[] open = step.substring(step.indexOf(':') + 1).split("=", 3); // activities, e.g. activity.OrderCenterActivity or
            String name = open[0]; // CardActivity, with one text extra as CLASS=EXTRA=VALUE
            Class<?> type;
            try {
                type = Class.forName("com.prilavia.date." + name);
            } catch (ClassNotFoundException e) {
                type = Class.forName("com.prilavia.date.activity." + name);
            }
            Intent intent = new Intent(activity, type);
            activity.startActivity(open.length == 3 ? intent.putExtra(open[1], open[2]) : intent);
            return;
        }
        if (step.startsWith("page:") && !step.contains("://")) { // page:WEBVIEW_ID[=CHOICE]: the loaded page calls the app's JS bridge
            String[] page = step.substring(5).split("=", 2);
            String html = AppRun.playPage((android.webkit.WebView) activity.findViewById(activity.getResources().getIdentifier(
                    page[0], "id", activity.getPackageName())), page.length > 1 ? page[1] : "");
            System.out.println("page: " + html.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            return;
        }
        String[] parts = step.split(":", 2)[1].split("=", 2);
        if (step.startsWith("page:")) { // page:URL, the shown web page moves to this address
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, step.substring(5))) {
                web.loadUrl(step.substring(5));
            }
            return;
        }
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null) {
            view = ShadowDialog.getLatestDialog().findViewById(id);
        }
        if (step.startsWith("type:")) {
            ((TextView) view).setText(parts[1]);
        } else if (step.startsWith("code:")) {
            ((TextView) view).setText(server.captchas.get(parts[1]));
        } else if (step.startsWith("wheel:")) {
            ((WheelView) view).setCurrentItem(Integer.parseInt(parts[1]));
        } else if (step.startsWith("item:")) { // item:ID=N, the list's row or the group's child N
            int n = Integer.parseInt(parts[1]);
            AbsListView list = find(view, AbsListView.class);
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
            float x = view.getWidth() * Float.parseFloat(at[0]);
            float y = view.getHeight() * Float.parseFloat(at[1]);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            view.performClick();
        }
    }

    /** The host's gallery, camera or crop screen: hands back a small picture, or its square crop, as Android does. */
    private static void answer(Activity activity, Intent request) throws Exception {
        Intent result = new Intent();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x66, 0x99, 0x33));
        File file = new File(activity.getCacheDir(), "gallery.jpg");
        Uri output = request.getParcelableExtra(request.hasExtra("output") ? "output" : MediaStore.EXTRA_OUTPUT);
        if ("com.android.camera.action.CROP".equals(request.getAction())) {
            Bitmap source = BitmapFactory.decodeFile(request.getData().getPath());
            int side = Math.min(source.getWidth(), source.getHeight());
            picture = Bitmap.createBitmap(source, 0, 0, side, side);
        } else {
            result.setData(Uri.fromFile(output == null ? file : new File(output.getPath())));
        }
        file = output == null ? file : new File(output.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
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
