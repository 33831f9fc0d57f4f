/*
 * Drives the app's start under Robolectric with native graphics. Each test starts the manifest's
 * launcher intent, lets the splash screen choose its next screen, and launches that screen too. A
 * replacement server, fetched before each test, answers what the start requests. Tests that need a
 * wallpaper, an upgrade or a stopped server set it before starting the app. Checks cover the entry
 * screen, the city and config data the start loads, the down-server toast, the saved wallpaper on
 * a later start, and the update download that ends in an install intent.
 */
package com.prilavia.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.prilavia.date.activity.GuideActivity;
import com.prilavia.date.activity.RegisterAndLoginActivity;
import com.prilavia.date.activity.SplashActivity;
import com.prilavia.date.activity.UpdateActivity;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.service.DownloadUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The start: from the manifest's launcher activity to the logged-out entry screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Application app;
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Fetched again before every test; a test changes this server's state before the launch
        // that should see it.
        server = ReplacementServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent launcher() {
        // Resolves the launcher intent from the manifest; the first test checks that it names the
        // splash activity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the launcher activity and returns the next screen it opens. */
    private Activity startToNextScreen() throws Exception {
        // Only the splash is launched here; the intent it starts next is read back and launched,
        // so the caller gets the second screen, not the splash.
        AppRun.launch(launcher());
        Intent next = AppRun.nextStarted(20000);
        assertNotNull("the splash opened no screen", next);
        return AppRun.launch(next);
    }

    @Test
    public void firstStartShowsTheGuidePagerAndTheThreeEntryButtons() throws Exception {
        assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
        Activity entry = startToNextScreen();
        assertTrue(entry instanceof RegisterAndLoginActivity);
        assertEquals(3, ((ViewPager) entry.findViewById(R.id.content_vp)).getAdapter().getCount());
        // isShown also needs every ancestor visible, so each of the three buttons must really be
        // on screen.
        for (int id : new int[] {R.id.rl_prilavia_login, R.id.rl_date_login, R.id.rl_regest}) {
            assertTrue(((Button) entry.findViewById(id)).isShown());
        }
        // The start also fills the application's static city and config holders; the config's
        // height maximum must come through as 210.
        assertTrue(PrilaviaDateApplication.getCity_drictory().getResult().size() > 0);
        assertEquals(210, PrilaviaDateApplication.getConfig_dirctory().getResult().getHeight().getMax());
    }

    @Test
    public void serverDownShowsTheNetworkToastAndGoesToTheEntryScreen() throws Exception {
        // Stopped before the launch, so the splash's requests fail; the start must still reach the
        // entry screen after showing some toast, whose text is not checked.
        ReplacementServer.stop();
        Activity entry = startToNextScreen();
        assertTrue(entry instanceof RegisterAndLoginActivity);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aNewerWallpaperIsSavedAndShownAtTheNextStart() throws Exception {
        // A 36 by 64 bitmap filled with the opaque colour 0x3366cc, sent as a lossless PNG under
        // the tag "2".
        Bitmap wallpaper = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wallpaper.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setWallpaper("2", png.toByteArray());
        startToNextScreen();
        // The first start must have written the wallpaper to the path kept in the prefs.
        assertTrue(new File(DateUserPrefs.getSplashADImagePath()).isFile());

        // Only the splash is launched this time, so its image view shows the file saved by the
        // previous start.
        Activity splash = AppRun.launch(launcher());
        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.iv_splash_content)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(10, 10); // saved as a JPEG: near the colour sent
        // The tolerance of 8 accepts red from 43 to 59 around 0x33 (51), and likewise for green
        // and blue.
        assertEquals(0x33, Color.red(pixel), 8);
        assertEquals(0x66, Color.green(pixel), 8);
        assertEquals(0xcc, Color.blue(pixel), 8);
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedToTheInstallIntent() throws Exception {
        // Only the length of these 15 bytes is checked at the end, against the downloaded file.
        byte[] update = "the new version".getBytes();
        server.setUpgrade("9.9.9", "修复若干问题", update);
        Activity entry = startToNextScreen();
        // The upgrade offer must be the most recent dialog, and it must be showing.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.dialog_ok_btn).performClick();

        // Robolectric records a started service instead of running it, so the test builds
        // DownloadUpdate from the recorded intent and runs one command with startId 1.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadUpdate.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadUpdate.class, download).create().startCommand(0, 1);
        // The finished download starts an install view intent typed as an Android package.
        Intent install = AppRun.nextStarted(20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(update.length, new File(install.getData().getPath()).length());
    }

    @Test
    public void theOlderUpdateScreenAndTheGuideOverlayRunWhenStarted() throws Exception {
        // Both screens are launched directly with explicit intents; the test only checks that each
        // one starts.
        assertTrue(AppRun.launch(new Intent(app, UpdateActivity.class)) instanceof UpdateActivity);
        assertTrue(AppRun.launch(new Intent(app, GuideActivity.class)) instanceof GuideActivity);
    }
}
