package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;
import com.prilavia.date.http.HttpTool;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.widgets.WheelView;

import org.json.JSONObject;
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

    /** A finger's tap at these fractions of the view's size: down and up, through its window, to whatever view lies on top there. */
    public static void tap(View view, float fx, float fy) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        float x = origin[0] + view.getWidth() * fx;
        float y = origin[1] + view.getHeight() * fy;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns a wheel to the item as a finger does: down, a drag of whole rows, a rest, up, so its listeners hear it. */
    public static void turn(WheelView wheel, int item) throws Exception {
        java.lang.reflect.Field rows = WheelView.class.getDeclaredField("visibleItems");
        rows.setAccessible(true);
        float rowHeight = wheel.getHeight() / rows.getInt(wheel);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float to = y - (item - wheel.getCurrentItem()) * rowHeight;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Waits for the app to start an activity and returns its intent, or null. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    private static android.app.Application queueOwner;
    /** The addresses of the requests that this test's app has sent and seen answered. */
    private static final List<String> addresses = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Whether an address that this test's app sent holds the text, e.g. a password. */
    public static boolean addressesHold(String text) {
        return addresses.toString().contains(text);
    }

    /** Creates, starts and resumes the activity an intent names, as the host does. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The app's Volley queue (HttpTool) outlives a test here, as Robolectric keeps the app's statics, and with it a
        // request whose answer the end of a test dropped from the main looper: it holds back each later request of its
        // address. Each test's app gets a new queue, as a new process does.
        if (queueOwner != RuntimeEnvironment.getApplication()) {
            queueOwner = RuntimeEnvironment.getApplication();
            HttpTool.getInstance(queueOwner).getRequestQueue().stop();
            HttpTool.getInstance(queueOwner).release();
            UserCookieStore.getInstance().setHttptool(HttpTool.getInstance(queueOwner));
            addresses.clear();
            HttpTool.getInstance(queueOwner).getRequestQueue().addRequestFinishedListener(request -> addresses.add(request.getUrl()));
            // So does the time of the last tap that CommonMethod.isFastDoubleClick took, while each test's clock starts
            // again: a tap less than half a second after it, on the new clock, would be dropped as a double tap.
            try {
                java.lang.reflect.Field lastTap = CommonMethod.class.getDeclaredField("lastClickTime");
                lastTap.setAccessible(true);
                lastTap.setLong(null, Long.MIN_VALUE / 2);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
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

    /** Visible with all its parents (a toast's view is visible though it is in no window of the app's). */
    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE && (!(view.getParent() instanceof View) || visible((View) view.getParent()));
    }

    /** The texts shown under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (visible(view) && view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
        java.lang.reflect.Field window = View.class.getDeclaredField("mAttachInfo");
        window.setAccessible(true);
        Object frame = window.get(root);
        if (frame != null) { // drawn at this frame's time, as the window draws, so the views' animations go on between screens
            java.lang.reflect.Field time = frame.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(frame, SystemClock.uptimeMillis());
        }
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Plays the page a web view loaded, as its browser would with the user's choice: fetches it (as browse does) and
     * makes the first call of the app's JS bridges (window.NAME.METHOD('TEXT')) whose TEXT holds the choice. Returns
     * the page.
     */
    public static String playPage(android.webkit.WebView webView, String choice) throws Exception {
        String page = fetch(webView, shadowOf(webView).getLastLoadedUrl());
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("window\\.(\\w+)\\.(\\w+)\\('([^']*)'\\)").matcher(page);
        while (call.find()) {
            if (call.group(3).contains(choice)) {
                Object bridge = shadowOf(webView).getJavascriptInterface(call.group(1));
                bridge.getClass().getMethod(call.group(2), String.class).invoke(bridge, call.group(3));
                break;
            }
        }
        return page;
    }

    /**
     * Goes to an address in a web view as its browser does: the app's web client may take the address over;
     * else the page is loaded. Returns the page shown ("" where the app took the address).
     */
    public static String browse(android.webkit.WebView webView, String url) throws Exception {
        if (shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            return "";
        }
        webView.loadUrl(url);
        return fetch(webView, url);
    }

    /** Fetches a web view's page with the cookies its browser keeps for the address; a redirect goes on there. */
    private static String fetch(android.webkit.WebView webView, String url) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        http.setInstanceFollowRedirects(false);
        if (android.webkit.CookieManager.getInstance().getCookie(url) != null) {
            http.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        }
        if (http.getHeaderField("Location") != null) {
            return browse(webView, new java.net.URL(new java.net.URL(url), http.getHeaderField("Location")).toString());
        }
        try (java.util.Scanner in = new java.util.Scanner(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Answers a request for the host's own screens as Android would: the gallery hands back a picture
     * (the file picture, or a plain one), the camera writes one to EXTRA_OUTPUT, the crop writes the
     * picture's centre square there.
     */
    public static void hostAnswers(Activity activity, Intent request, String picture) throws Exception {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output != null ? new File(output.getPath()) : new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(picture);
        if ("com.android.camera.action.CROP".equals(request.getAction())) {
            Bitmap source = BitmapFactory.decodeFile(request.getData().getPath());
            int side = Math.min(source.getWidth(), source.getHeight());
            bitmap = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        } else if (bitmap == null) {
            bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0x33, 0x99, 0x66));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("host: " + request.getAction() + " -> " + file);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Hands the chat stand-in a text from the member with this phone to the logged-in one, as the chat server
     * pushes one: with the sender's nickName, mainPhoto and userId attributes, as ChatActivity sends them; the
     * app then has 100 ms to take it.
     */
    public static void chatFrom(ReplacementServer server, String phone, String text) throws Exception {
        User sender = server.findUser(phone);
        JSONObject profile = sender.toJson(server.getUrl());
        chatFromAccount(sender.getImName(), text, "nickName", profile.getString("nickName"),
                "mainPhoto", profile.getString("mainPhoto"), "userId", String.valueOf(sender.id));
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

    /**
     * Hands the chat stand-in a text from a chat account that is no member (the secretary "shark", a system
     * account) to the logged-in one, as the chat server pushes one; the app then has 100 ms to take it.
     */
    public static void chatFromAccount(String account, String text, String... attributes) throws Exception {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(CommonUtils.getEMChatUserNameByDateId(PrilaviaDateApplication.getUser_info().getResult().getUserId() + ""));
        for (int i = 0; i < attributes.length; i += 2) {
            message.setAttribute(attributes[i], attributes[i + 1]);
        }
        EMChatManager.getInstance().receiveMessage(account, message);
        idleUntil(() -> false, 100);
    }
}
