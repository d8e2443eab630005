/*
 * Drives the app's scene screens end to end under Robolectric. Each test starts the app through
 * StartAppRun, waits for its LAN devices, logs in against the cloud server that run holds, then
 * clicks through the main screen, the scene editor and its child activities. Small static helpers
 * find the latest popup action sheet or alert dialog, click an entry and idle the main looper, so
 * posted work runs before the next step. Results are checked on screen and by reading the scene
 * list back through WebServiceClient and the local DAOs. The app's activity starts are not
 * launched automatically: the tests take each started intent, build that activity with it and hand
 * its result back by hand.
 */
package com.welrerio.wifi.activity.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.christmas.SceneDetailItemDao;
import app.christmas.SceneItemDao;
import app.scene2.SceneAction;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import utils.PasswordEncoder;

/** Scenes from the main screen: create, edit, delete, icon and picture, with the LAN devices and the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneScreensTest {
    static final String USER = "ann@mail.test";
    final StartAppRun run = new StartAppRun();
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // The database is reset before the app starts, so no scene from an earlier test shows up
        // in the lists or as the first element of cloudScenes().
        app.db.FreshDb.reset();
        run.setUp();
        main = run.startApp();
        // The device pickers in the tests choose position 0, so the discovered LAN devices must be
        // present before any scene is edited.
        assertTrue(run.awaitLanDevices());
        // The account must exist in the cloud before login, and both sides get the same encoded
        // password.
        run.cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        // Login completes asynchronously, so the logged-in flag is polled for up to 5 s instead of
        // idling once.
        assertTrue(StartAppRun.await(() -> AppPrefs.getInstance().isUserLoggedIn(), 5000));
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    static View popup() {
        // Reads only the most recent popup the application shadow recorded, so callers must have
        // just opened the sheet they mean.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void pick(int position) {
        // Clicks by position in the shared action-sheet list; the idle lets the sheet's click
        // handler and anything it posts run before returning.
        shadowOf((ListView) popup().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(position);
        StartAppRun.idle();
    }

    /**
     * Depth-first, pre-order search that returns the first ListView at or under v, or null when
     * the tree holds none; used for popups whose list has no known id.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Picks the action-sheet entry with this value (the presenter's mode number). */
    static void pickValue(int value) {
        ListView list = popup().findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched on ListValueItem.value, not position, so the call works whatever
            // subset or order of entries the sheet shows; the first match wins.
            if (((ListValueItem) list.getAdapter().getItem(i)).value == value) {
                pick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + value);
    }

    /** Clicks a view and idles (ButterKnife lets one click through per main-loop turn). */
    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        StartAppRun.idle();
    }

    static void answerInput(String text) {
        // Assumes the latest alert dialog's custom view is itself an EditText; the text is set
        // before the positive button is clicked so the dialog reads it on confirm.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartAppRun.idle();
    }

    static List<SOSceneItem> cloudScenes() throws InterruptedException {
        // The list holds the first emission so the lambda can write to it; the await fails the
        // test if nothing arrives within 5 s, and later emissions are ignored.
        List<List<SOSceneItem>> out = new ArrayList<>();
        WebServiceClient.getSceneList().subscribe(out::add);
        assertTrue(StartAppRun.await(() -> !out.isEmpty(), 5000));
        return out.get(0);
    }

    /** Main menu "add scene", named "Evening": the scene editor it opens. */
    SceneEditActivity newScene() throws Exception {
        // The menu item opens the name dialog; answering it makes the main screen start the
        // editor, which is found by polling because the start may follow background work.
        shadowOf(main).clickMenuItem(R.id.menu_main_addScene);
        answerInput("Evening");
        assertTrue(StartAppRun.await(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        // getNextStartedActivity consumes the intent that peek only looked at, so the next peek
        // sees a later start.
        SceneEditActivity a = Robolectric.buildActivity(SceneEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartAppRun.idle();
        return a;
    }

    @Test
    public void createSceneWithActionsSavedInTheCloud() throws Exception {
        SceneEditActivity a = newScene();
        click(a, R.id.btn_add_scene);
        click(a, R.id.btn_scene);
        pick(0);                                     // first device: action from its state
        click(a, R.id.btn_add_scene);
        click(a, R.id.btn_scene);
        pick(0);                                     // second device
        ListView list = a.findViewById(R.id.lv_scene);
        // Each add-scene, scene and pick(0) round appends one action, so two rounds give two rows.
        assertEquals(2, list.getAdapter().getCount());
        click(a, R.id.btn_add_scene);
        click(a, R.id.btn_batch);
        pick(0);                                     // the device type, for both
        pick(0);                                     // power off
        // Trace of the expected modes: row 0 goes to CCT (4) and then power on (1), row 1 goes to
        // mode (5) and then colour (2), so the saved scene ends with modes 1 and 2 in row order.
        shadowOf(list).performItemClick(0);
        pickValue(4);                                // CCT: the picker's confirm
        popup().findViewById(R.id.pop_mode_seletor_cct_btnConfirm).performClick();
        StartAppRun.idle();
        // The row's modeType changes as soon as the picker confirms, before any save.
        assertEquals(4, ((SceneAction) list.getAdapter().getItem(0)).modeType);
        shadowOf(list).performItemClick(1);
        pickValue(5);                                // mode: the first of the list
        shadowOf(firstList(popup())).performItemClick(0);
        StartAppRun.idle();
        assertEquals(5, ((SceneAction) list.getAdapter().getItem(1)).modeType);
        shadowOf(list).performItemClick(0);
        pickValue(1);                                // power on
        shadowOf(list).performItemClick(1);
        pickValue(2);                                // colour: the picker's confirm
        popup().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
        StartAppRun.idle();
        shadowOf(a).clickMenuItem(R.id.menu_scene_save);
        // The cloud read is ordered after the editor starts finishing, the only sign of the save
        // that the test waits for.
        assertTrue(StartAppRun.await(a::isFinishing, 5000));
        SOSceneItem scene = cloudScenes().get(0);
        assertEquals("Evening", scene.sceneName);
        assertEquals(2, scene.sceneItems.size());
        assertEquals(1, scene.sceneItems.get(0).modeType);
        assertEquals(2, scene.sceneItems.get(1).modeType);
        // The detail rows are also kept in the local database, keyed by the cloud scene's
        // sceneUniId.
        assertEquals(2, SceneDetailItemDao.getInstance().findByMasterId(scene.sceneUniId).size());
    }

    /** The main list's scene tile named so, or null. */
    View sceneTile(String name) {
        // Measuring and laying out the decor view at 480 by 1600 makes the main list create its
        // rows, which findViewsWithText needs; tiles beyond that height are not found.
        main.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        main.getWindow().getDecorView().layout(0, 0, 480, 1600);
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The name's text view is matched by id; its parent's itemLayout1 is returned when
            // present, otherwise the parent itself, so callers get a view to long-click.
            if (v.getId() == R.id.list_item_main_scenes_textView1) return ((View) v.getParent()).findViewById(R.id.list_item_main_scenes_itemLayout1) != null
                    ? ((View) v.getParent()).findViewById(R.id.list_item_main_scenes_itemLayout1) : (View) v.getParent();
        }
        return null;
    }

    /** Saves the editor's scene and hands its result to the main screen, which reloads its scenes. */
    void saveAndReturn(SceneEditActivity a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.menu_scene_save);
        assertTrue(StartAppRun.await(a::isFinishing, 5000));
        // The editor's own intent serves as the request, and RESULT_OK with no data is handed to
        // the main screen so it reloads its scenes.
        shadowOf(main).receiveResult(a.getIntent(), android.app.Activity.RESULT_OK, null);
        StartAppRun.idle();
    }

    @Test
    public void editThenDeleteScene() throws Exception {
        SceneEditActivity a = newScene();
        click(a, R.id.btn_add_scene);
        click(a, R.id.btn_scene);
        pick(0);
        saveAndReturn(a);
        // Polled, because the tile appears only after the reload that the result started.
        assertTrue(StartAppRun.await(() -> sceneTile("Evening") != null, 5000));
        sceneTile("Evening").performLongClick();
        StartAppRun.idle();
        pickValue(2);                                  // edit
        SceneEditActivity edit = Robolectric.buildActivity(SceneEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartAppRun.idle();
        ListView list = edit.findViewById(R.id.lv_scene);
        assertEquals(1, list.getAdapter().getCount());
        // The long-click listener is called directly with a null view and id 0, so it must work
        // from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pick(0);                                       // delete the action
        saveAndReturn(edit);
        // Removing the only action and saving leaves the cloud scene with no items, while the
        // scene itself remains.
        assertEquals(0, cloudScenes().get(0).sceneItems.size());
        assertTrue(StartAppRun.await(() -> sceneTile("Evening") != null, 5000));
        sceneTile("Evening").performLongClick();
        StartAppRun.idle();
        pickValue(0);                                  // delete the scene
        // Deleting a scene needs no save step: the tile disappears and the cloud list ends up
        // empty.
        assertTrue(StartAppRun.await(() -> sceneTile("Evening") == null, 5000));
        assertEquals(0, cloudScenes().size());
    }

    /** Runs an activity the editor started for its result and hands the result back. */
    static <T extends android.app.Activity> T runForResult(SceneEditActivity a, Class<T> type) {
        // Consumes the next start-for-result; the activity is built from its intent, but its
        // result goes back to the editor only through handBack.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        T other = Robolectric.buildActivity(type, started.intent).setup().get();
        StartAppRun.idle();
        return other;
    }

    static void handBack(SceneEditActivity a, android.app.Activity from, Intent request) {
        // The request must be the intent the editor sent, because Robolectric's receiveResult
        // matches it against the started requests to recover the request code.
        shadowOf(a).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        StartAppRun.idle();
    }

    @Test
    public void iconFromTheCloudList() throws Exception {
        SceneEditActivity a = newScene();
        click(a, R.id.fl_icon);
        pickValue(2);                                  // choose an icon
        // The request is peeked before runForResult consumes it, so the same intent can be passed
        // to handBack.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        com.welrerio.wifi.activity.Scene.sceneIcon.SceneIconActivity icons = runForResult(a, com.welrerio.wifi.activity.Scene.sceneIcon.SceneIconActivity.class);
        androidx.recyclerview.widget.RecyclerView grid = icons.findViewById(R.id.rv);
        // The RecyclerView is measured and laid out by hand so it binds child views; without this
        // getChildCount stays 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Waits until the first item after the header exists and its progress bar is no longer
        // visible, that is, until that icon has loaded.
        assertTrue(StartAppRun.await(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.pb).getVisibility() != View.VISIBLE, 5000));
        grid.getChildAt(1).findViewById(R.id.root).performClick();     // the first icon after the header
        assertTrue(icons.isFinishing());
        handBack(a, icons, request);
        // The picked icon's md5 comes back in the "iconMd5" extra, and the cloud scene already
        // carries it although the editor was never saved.
        String md5 = shadowOf(icons).getResultIntent().getStringExtra("iconMd5");
        assertTrue(StartAppRun.await(() -> a.findViewById(R.id.iv_custom).getVisibility() == View.VISIBLE, 5000));
        assertEquals(md5, cloudScenes().get(0).fileMd5);
    }

    @Test
    public void pictureFromTheGalleryCroppedAndUploaded() throws Exception {
        // A 300 by 200 solid green PNG in the cache dir serves as the gallery picture; a file Uri
        // to it is the gallery's result.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.png");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.GREEN);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        SceneEditActivity a = newScene();
        click(a, R.id.fl_icon);
        pickValue(0);                                  // from the gallery
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        StartAppRun.idle();
        // The gallery result makes the editor start the cropper, whose request is peeked before
        // runForResult consumes it.
        Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
        com.yalantis.ucrop.UCropActivity cropper = runForResult(a, com.yalantis.ucrop.UCropActivity.class);
        handBack(a, cropper, crop);
        assertTrue(StartAppRun.await(() -> a.findViewById(R.id.iv_custom).getVisibility() == View.VISIBLE, 5000));
        SOSceneItem inCloud = cloudScenes().get(0);
        // After the upload, the cloud and the local scene row agree on fileMd5; findAll().get(0)
        // is the only scene left after the reset.
        assertEquals(inCloud.fileMd5, SceneItemDao.getInstance().findAll().get(0).getFileMd5());
        saveAndReturn(a);
        assertTrue(StartAppRun.await(() -> sceneTile("Evening") != null, 5000));
        de.hdodenhof.circleimageview.CircleImageView tile = ((View) sceneTile("Evening").getParent()).findViewById(R.id.list_item_main_scenes_Icon1);
        // Polled until the tile's CircleImageView holds a real bitmap, as the image loads after
        // the list reloads.
        assertTrue(StartAppRun.await(() -> tile.getVisibility() == View.VISIBLE && tile.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap() != null, 5000));
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap();
        // The 300 by 200 source comes back square, and a pixel near the corner is still the solid
        // green.
        assertEquals(shown.getWidth(), shown.getHeight());                 // cropped 1:1
        assertEquals(android.graphics.Color.GREEN, shown.getPixel(5, 5));
    }
}
