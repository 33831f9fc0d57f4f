/*
 * Exercises the in-app crop screens and the older sliding-menu album and photo browser against the
 * shared replacement server. Tests write solid-colour JPEGs into the cache with picture(), launch
 * a screen on them, and check the file written, the result code, or the photos the server stores
 * for the member. Setup mounts external storage and registers its block counts before each test,
 * so storage checks see a mounted card with free space. The album test chains screens by launching
 * each next started intent and handing the crop result back to the album with receiveResult.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** In-app crop screens, and the older own page, album and photo browser of the sliding-menu home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoToolsTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 262144 blocks in all with 131072 free and 131072 available, so half the
        // mounted storage reads as usable.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
    }

    private static File picture(Activity activity, int width, int height) throws Exception {
        // The nanoTime suffix keeps two pictures made in one test from overwriting each other.
        File file = new File(activity.getCacheDir(), "pic" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff339966);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void theCropScreensHandBackTheCroppedFile() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        File out = new File(home.getCacheDir(), "ucrop.jpg");
        // The extras give the crop screen its input and output files and fix the aspect ratio at 1
        // to 1, so the saved output must be square.
        Activity ucrop = AppRun.launch(new Intent(home, UCropActivity.class)
                .putExtra("com.prilavia.date.InputUri", Uri.fromFile(picture(home, 480, 360)))
                .putExtra("com.prilavia.date.OutputUri", Uri.fromFile(out))
                .putExtra("com.prilavia.date.AspectRatioSet", true)
                .putExtra("com.prilavia.date.AspectRatioX", 1f).putExtra("com.prilavia.date.AspectRatioY", 1f));
        AppRun.idleUntil(() -> false, 300);
        ucrop.findViewById(R.id.ucrop_done_iv).performClick();
        // Done finishes the screen only once the crop is written, so finishing is polled for up to
        // 3 s before the file is read.
        assertTrue(AppRun.idleUntil(ucrop::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(out.getPath());
        assertEquals(square.getWidth(), square.getHeight());

        File saved = new File(home.getCacheDir(), "rect.jpg");
        // The rectangle crop is given a 400 by 800 source image and a save path, and the right
        // button saves and finishes at once.
        Activity crop = AppRun.launch(new Intent(home, CropActivity.class).putExtra("crop_type_key", "crop_rectangle")
                .putExtra("image-path", picture(home, 400, 800).getPath()).putExtra("save-path", saved.getPath()));
        crop.findViewById(R.id.btn_right).performClick();
        assertTrue(crop.isFinishing());
        Bitmap rect = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(rect.getWidth() * 3 / 4, rect.getHeight()); // 4:3, the screen's width
    }

    @Test
    public void theOlderAlbumUploadsACroppedPhotoAndTheBrowserSetsTheCover() throws Exception {
        AppRun.launch(AppRun.startLoggedIn("13800000003", "secret3"));
        Activity menuHome = AppRun.launch(new Intent(AppRun.start(), PrilaviaDateHomeActivity.class));
        AppRun.idleUntil(() -> false, 300);
        menuHome.findViewById(R.id.nriv_menu_user_header).performClick();
        AppRun.idleUntil(() -> false, 500);
        menuHome.findViewById(R.id.iv_common_title_right_button).performClick();
        // The title button on the member's own page starts the album, which is launched from that
        // intent.
        Activity album = AppRun.launch(AppRun.nextStarted(3000));
        AppRun.idleUntil(() -> false, 500);
        shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ablum_take_pic).performClick();
        Intent pick = AppRun.nextStarted(3000);
        // The host answers the picker started from the album's popup, after which the album starts
        // its crop screen.
        AppRun.hostAnswers(album, pick, "");
        Intent cropping = AppRun.nextStarted(3000);
        Activity crop = AppRun.launch(cropping);
        User me = server.findUser("13800000003");
        // The photo count and cover id are taken before the crop is confirmed, so growth and
        // change can be measured.
        int before = me.photos.size();
        int coverBefore = me.coverPhotoId;
        crop.findViewById(R.id.btn_right).performClick();
        // The crop's result goes back to the album under its crop intent, which sends the upload.
        shadowOf(album).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(AppRun.idleUntil(() -> me.photos.size() == before + 1, 5000));

        AdapterView<?> grid = album.findViewById(R.id.gv_user_album);
        AppRun.idleUntil(() -> false, 1000);
        // Tile 1 is clicked with its own view, as a tap would pass it, and opens the browser on
        // that photo.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity browser = AppRun.launch(AppRun.nextStarted(3000));
        AppRun.idleUntil(() -> false, 300);
        browser.findViewById(R.id.iv_photo_browse_title_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_user_setting_set_photo_cover).performClick();
        assertTrue(AppRun.toastShows("设置封面照成功", 3000));
        // The cover must change and must point at a photo the member holds.
        assertTrue(me.coverPhotoId != coverBefore);
        assertNotNull(me.photos.stream().filter(p -> p.id == me.coverPhotoId).findFirst().orElse(null));
    }

    @Test
    public void theOlderAlbumsNewestTileOpensTheNewestPhotoFullSize() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        Activity album = AppRun.launch(new Intent(home, DateUserAlbumActivity.class));
        AdapterView<?> grid = album.findViewById(R.id.gv_user_album);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity browser = AppRun.launch(AppRun.nextStarted(3000));
        AppRun.idleUntil(() -> false, 300);
        // Tile 1 opens the second of the member's two photos, so the counter reads "2/2".
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tv_photo_browse_photo_count)).getText().toString());
        View pager = browser.findViewById(R.id.vp_user_photo_browse);
        // The photo view fills the pager's height, meaning it shows full size.
        assertEquals(pager.getHeight(), pager.findViewById(R.id.niv_gride_user_photo).getHeight());
    }
}
