/*
 * Exercises the symphony scenes editor's picture grid: a solid magenta 120 by 60 PNG is returned
 * from the gallery, run through the cropper, and must appear as a new grid entry. Clicking that
 * entry finishes the editor with result code 33333 and an "md5" extra naming the stored bitmap.
 * The stored file is read back from the external pictures dir and checked for size and colour.
 * Each step idles the main looper so clicks, popups and started activities settle before the next
 * one.
 */
package com.welrerio.wifi.activity.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.ScenesEditActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.db.FreshDb;
import app.util.AppPrefs;

/** The symphony scene editor's picture grid: a gallery picture is cropped 1:1, stored and picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SymphonyScenePictureTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPictureAddedThenPicked() throws Exception {
        // Exceptions on other threads are printed instead of ending the run, so background
        // failures show in the log.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        FreshDb.reset();
        // Both the newer and the older image-read permissions are granted before the editor
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stripes.png");
        Bitmap shot = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScenesEditActivity a = Robolectric.buildActivity(ScenesEditActivity.class, new Intent().putExtra("width", 30)).setup().get();
        GridView grid = a.findViewById(R.id.gv);
        assertEquals(5, grid.getAdapter().getCount());             // four bundled pictures and the add tile
        // Position 4 is the add tile after the four bundled pictures; it opens the action sheet
        // read from the latest popup.
        shadowOf(grid).performItemClick(4);
        idle();
        ListView sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        shadowOf(sheet).performItemClick(0);                       // from the gallery
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The cropper is built from the editor's own request intent, and its result code and data
        // are handed back unchanged.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // One more entry than before: the cropped picture has joined the grid.
        assertEquals(6, grid.getAdapter().getCount());
        int added = -1;
        // Only the first five positions are scanned, and the last one whose user id does not start
        // with "012abcdef" is taken as the added picture.
        for (int i = 0; i < 5; i++) {
            if (!((com.welrerio.wifi.Data.model.SceneItem) grid.getAdapter().getItem(i)).getUserUniId().startsWith("012abcdef")) added = i;
        }
        shadowOf(grid).performItemClick(added);
        assertTrue(a.isFinishing());
        assertEquals(33333, shadowOf(a).getResultCode());
        String md5 = shadowOf(a).getResultIntent().getStringExtra("md5");
        Bitmap stored = AppPrefs.getInstance().loadBitmap(md5, a.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // The 120 by 60 source cut to its centre square gives 60 by 60, and the middle pixel (30,
        // 30) keeps the fill colour.
        assertEquals(60, stored.getWidth());                        // the centre square
        assertEquals(60, stored.getHeight());
        assertEquals(Color.MAGENTA, stored.getPixel(30, 30));
    }
}
