/*
 * Exercises the theme screen's background choice: a gallery picture is returned, cropped, dimmed
 * with the alpha seek bar and saved, and the stored bitmap and preferences are checked. A fresh
 * ThemeActivity is then built by calling setUp again, the default picture is chosen, and the saved
 * md5 and alpha must change back. Helpers open the change action sheet, answer the next started
 * activity with RESULT_OK, and save by polling until the screen finishes. Every step idles the
 * main looper so posted work runs in order.
 */
package com.welrerio.wifi.activity.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.Theme.ThemeActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppPrefs;

/** The main screen's background: a gallery picture, cropped to the screen's ratio and dimmed; then the default again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeBackgroundTest {
    ThemeActivity theme;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");
        theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Change" and the entry with this position in the action sheet. */
    void change(int position) {
        theme.findViewById(R.id.btn_change).performClick();
        idle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Runs the screen's started activity for its result and hands that back. */
    void answer(Intent result) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(theme).getNextStartedActivityForResult();
        shadowOf(theme).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    String save() throws InterruptedException {
        theme.findViewById(R.id.btn_save).performClick();
        // Polls up to 100 times at 30 ms, about 3 s, idling between sleeps so work the save posts
        // back to the main thread can run and finish the screen.
        for (int i = 0; i < 100 && !theme.isFinishing(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(theme.isFinishing());
        return AppPrefs.getInstance().getString("BACKGROUND_MD5", "");
    }

    @Test
    public void pictureBackgroundDimmedThenDefault() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // The left 400 columns are red and the right 400 blue, so the colour of a saved pixel
        // shows which part of the picture the crop kept.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) wide.setPixel(x, y, Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        change(1);                                                // from the gallery
        // This answer consumes the gallery request; the cropper request is only peeked, then
        // consumed by the second answer carrying the cropper's result data.
        answer(new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(theme).peekNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        answer(shadowOf(cropper).getResultIntent());
        SeekBar alpha = theme.findViewById(R.id.sb_alpha);
        // The tracking callbacks are called by hand around setProgress, as a user drag would
        // trigger them; setProgress alone reports only a non-user change.
        shadowOf(alpha).getOnSeekBarChangeListener().onStartTrackingTouch(alpha);
        alpha.setProgress(100);                                   // dimmed to 150 of 255
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        SeekBar blur = theme.findViewById(R.id.sb);
        blur.setProgress(50);                                     // blur radius 5 (RenderScript does not blur under Robolectric)
        // Waits up to 100 times 30 ms for the preview fragment's bitmap at radius 5, stopping
        // early if the fragment is absent; this loop does not idle the looper.
        for (int i = 0; i < 100 && theme.getSupportFragmentManager().findFragmentByTag("TAG_MAIN") != null
                && ((com.welrerio.wifi.activity.Theme.PreviewFragment) theme.getSupportFragmentManager().findFragmentByTag("TAG_MAIN")).getPreviewBitmap(5) == null; i++) {
            Thread.sleep(30);
        }
        idle();
        String md5 = save();
        // The default of 255 passed here means an absent key would fail this check.
        assertEquals(150, AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255));
        Bitmap saved = AppPrefs.getInstance().loadBitmap(md5, App.getInstance().getPicturesDir());
        assertNotNull(saved);
        // Worked example: the 400-high picture cut to 720:1280 is 400 * 720 / 1280 = 225 wide;
        // centred, the cut starts near x = 287, so saved x = 10 is about source x = 297 (red) and
        // x = 200 about x = 487 (blue).
        assertEquals(400 * 720 / 1280, saved.getWidth());         // cut to the screen's 720:1280
        assertEquals(Color.RED, saved.getPixel(10, 200));
        assertEquals(Color.BLUE, saved.getPixel(200, 200));

        // setUp builds a new ThemeActivity, since the old one is already finishing.
        setUp();
        change(0);                                                // the default picture again
        // The default picture saves under a different md5 and puts the stored alpha back to 255.
        assertNotEquals(md5, save());
        assertEquals(255, AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255));
    }
}
