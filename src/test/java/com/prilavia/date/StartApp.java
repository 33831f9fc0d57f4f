package com.prilavia.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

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
        ReplacementServer server = ReplacementServer.shared();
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
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        Dialog shownDialog = null;
        Toast toast = null;
        while (next != null) {
            Activity activity = AppRun.launch(next);
            AppRun.idleUntil(() -> false, 1500);
            show(++screen, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                show(++screen, activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            next = AppRun.nextStarted(15000);
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + AppRun.texts(toast.getView()));
            }
        }
        System.out.println("no further screen");
    }

    private static void show(int screen, String name, View root) throws Exception {
        String file = String.format("%02d-%s", screen, name);
        System.out.println("screen " + file + ": " + AppRun.texts(root) + " -> " + AppRun.screenshot(root, file));
    }
}
