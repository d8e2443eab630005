/*
 * Robolectric tests that start ActivityMain with no account and a local store, press the real list
 * rows, action sheets and dialogs, then check what the LAN devices received or what their state
 * became. Each test resets the database and StartAppRun in setUp, may seed data or swap the device
 * set, and only then calls start(), which launches the app and asserts that LAN discovery
 * finished. The static helpers are shared with MainScreenCloudTest. find lays a detached root out
 * tall enough to create every list row before a depth-first search. Every press helper idles the
 * main looper afterwards, so work the press posted has run before the next assertion.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.christmas.SceneDetailItemDao;
import app.christmas.SceneItemDao;
import app.db.FreshDb;
import app.scene2.SceneAction;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.device.query.CommandBuilder;
import standin.LedDeviceStandIn;
import standin.StandInDevice;

/** Main-screen jobs without an account (local store), pressing the real controls, read at the LAN stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenManageTest {
    /**
     * Owns the app run and its LAN devices; JUnit 4 makes a new test instance per test method, so
     * each test gets its own run.
     */
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    /**
     * The first device of run.leds, taken after run.setUp; delayedOnIsSentToTheDevice rebuilds run
     * and uses its own device instead.
     */
    StandInDevice led;

    @Before
    public void setUp() throws Exception {
        // Resets the database before run.setUp prepares the app; anything a test saves after this,
        // as sceneSendsItsActionToTheDevice does, is what start() then loads.
        FreshDb.reset();
        run.setUp();
        // get(0) throws if run.setUp served no devices, so every test here needs at least one.
        led = run.leds.devices().get(0);
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    /**
     * Kept out of setUp so a test can save data or replace the device set before the app launches.
     */
    void start() throws Exception {
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    // ---- helpers shared with MainScreenCloudTest ----

    /** The first view under root (laid out tall enough for every list row) that matches. */
    static View find(View root, Predicate<View> match) {
        // Only a detached view or a window's root view is measured here; a view that sits inside a
        // hierarchy is searched as it is already laid out.
        if (root.getParent() == null || root.getRootView() == root) {
            // Marks the whole tree as needing layout, so measure and layout are not skipped on
            // cached results when the specs repeat between calls.
            forceLayout(root);
            // The 480 by 4000 exact size gives list views room to create a child for every row,
            // since a ListView only inflates the rows that fit its height.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 4000);
        }
        return search(root, match);
    }

    /**
     * Recurses through every descendant, because forceLayout on a parent does not mark its
     * children.
     */
    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forceLayout(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Depth-first, parent before children. A view that is not VISIBLE hides its whole subtree, so
     * GONE or INVISIBLE rows never match, and with several matches the first in child order wins.
     */
    private static View search(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View text(ActivityMain a, int id, Predicate<String> text) {
        // The id test runs first and && stops there, so the TextView cast only happens on views
        // with that id; a non-TextView with that id would throw ClassCastException.
        return find(a.getWindow().getDecorView(), v -> v.getId() == id && text.test(((TextView) v).getText().toString()));
    }

    /** The device row (its item layout) named "... <last digits of the MAC>". */
    static View deviceRow(ActivityMain a, String mac) {
        // substring(6) keeps the MAC's last six characters: for "020000000004" the name must end
        // with "000004". A MAC shorter than six characters throws.
        View name = text(a, R.id.list_item_main_devices_tvName, t -> t.endsWith(mac.substring(6)));
        // Climbs from the name to the row's item layout, which is the view that takes clicks and
        // long clicks.
        return name == null ? null : ancestor(name, R.id.list_item_main_devices_itemLayout);
    }

    static View groupRow(ActivityMain a, String name) {
        // The " (" suffix keeps a prefix match from spreading: "Kitchen" matches "Kitchen (1)" but
        // not "Kitchenette (2)".
        View v = text(a, R.id.list_item_main_groups_tvName, t -> t.startsWith(name + " ("));
        return v == null ? null : ancestor(v, R.id.list_item_main_groups_itemLayout);
    }

    static View sceneRow(ActivityMain a, String name) {
        // Scene rows match on the exact name.
        View v = text(a, R.id.list_item_main_scenes_textView1, name::equals);
        return v == null ? null : ancestor(v, R.id.list_item_main_scenes_itemLayout1);
    }

    static View ancestor(View v, int id) {
        while (v != null && v.getId() != id) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** A row's power button (it sits beside the item layout in the row). */
    static View powerOf(View row, int id) {
        // findViewById also matches the view itself. If no ancestor holds the id, the climb
        // reaches a parent that is not a View and the cast throws.
        View v = row;
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Picks the entry labelled label in the action sheet on screen. */
    static void pick(String label) {
        // Takes the most recently shown popup, so the action sheet must be the last popup the app
        // opened.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on ListValueItem.label exactly, so callers pass the same string resource or
            // formatter output that the app used to build the sheet.
            if (((ListValueItem) list.getAdapter().getItem(i)).label.equals(label)) {
                shadowOf(list).performItemClick(i);
                StartAppRun.idle();
                return;
            }
        }
        // Fails loudly when no entry matches, instead of leaving the sheet open and letting a
        // later assertion fail for an unclear reason.
        throw new AssertionError("no sheet entry " + label);
    }

    static void answerInput(String text) {
        // Assumes the latest alert dialog's custom view is the EditText itself, not a layout
        // around it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void press(int button) {
        // Clicks the given button of the latest alert dialog, then idles so that the dialog's
        // handler and the work it posts have run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        StartAppRun.idle();
    }

    static void longClick(View v) {
        v.performLongClick();
        StartAppRun.idle();
    }

    static void click(View v) {
        v.performClick();
        StartAppRun.idle();
    }

    /**
     * Resolves strings through main, so it is only usable after start().
     */
    String s(int id) {
        return main.getString(id);
    }

    // ---- jobs ----

    @Test
    public void delayedOnIsSentToTheDevice() throws Exception {
        // delayed on/off is offered for devices that dim (Ctrl_Dim_0x41 here)
        LedDeviceStandIn leds = new LedDeviceStandIn().addDefaultDevices();
        StandInDevice dim = leds.addDevice("127.0.0.4", LedDeviceStandIn.CONTROL_PORT, "020000000004", "AK001-ZJ2101", 0x41, 7);
        // The device set is fixed when run is set up, so run is torn down and set up again with
        // leds before start() launches the app against it.
        run.tearDown();
        run.setUp(leds);
        start();
        // Drops what discovery sent, so awaitCommand only sees commands sent after the long press.
        dim.clearReceived();
        // A long press on the row's power button opens the sheet of delay choices.
        longClick(powerOf(deviceRow(main, dim.mac), R.id.list_item_main_devices_power));
        // The label comes from the same formatter the app uses, so the test does not hard-code the
        // text for 10.
        pick(AppUtils.formatOverDuration(main, 10));
        // Built with the same CommandBuilder call and arguments, so the bytes must match exactly;
        // any other command from the device list is ignored.
        byte[] expected = CommandBuilder.buildWhiteCommand(true, 10, false);
        assertNotNull(dim.awaitCommand(c -> Arrays.equals(c, expected), 3000));
        // The toast can come after the command, so the test waits up to 3 s for it before reading
        // its text.
        assertTrue(StartAppRun.await(() -> ShadowToast.getLatestToast() != null, 3000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(AppUtils.formatOverDuration(main, 10)));
    }

    @Test
    public void sceneSendsItsActionToTheDevice() throws Exception {
        SceneItem scene = new SceneItem("Evening", "");
        SceneItemDao.getInstance().save(scene);
        // The action is tied to the scene through name, which holds the scene's uni id, and to the
        // device through targetUniId, which holds its MAC.
        SceneAction red = new SceneAction();
        red.uniId = "a1";
        red.name = scene.getSceneUniId();
        red.targetUniId = led.mac;
        red.deviceType = 0x25;
        red.modeType = 2;
        red.value1 = 255;
        // Saved before start(), so the scene list is built from these rows when the app launches.
        SceneDetailItemDao.getInstance().save(red);
        start();
        click(sceneRow(main, "Evening"));
        // this controller is switched on first; the colour follows 600 ms later
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x71, 3000));
        // Advances the main looper's clock by 700 ms, past the 600 ms delay, so the delayed colour
        // command is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31, 3000));
        // The state read here is the device's state after both commands were received.
        assertEquals(255, led.state().red);
        assertEquals(0, led.state().green);
    }

    @Test
    public void deviceMenuRenamesMovesToNewGroupAndDeletes() throws Exception {
        start();
        longClick(deviceRow(main, led.mac));
        pick(s(R.string.txt_Rename));
        // deviceRow matches rows by the MAC's last six digits, so the deviceRow calls further down
        // only find this row while the new name still ends with them.
        answerInput("Desk 000002");
        // Checks the device model as well as the list, so a rename that only changed the label
        // would fail.
        assertEquals("Desk 000002", ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac).getName());
        assertNotNull(text(main, R.id.list_item_main_devices_tvName, "Desk 000002"::equals));

        // with no group yet, moving asks for a new group's name
        longClick(deviceRow(main, led.mac));
        pick(s(R.string.txt_move_to_group));
        answerInput("Kitchen");
        // The group is created and the list rebuilt after the dialog closes, so the test waits up
        // to 3 s for the row.
        assertTrue(StartAppRun.await(() -> groupRow(main, "Kitchen") != null, 3000));
        assertNotNull(text(main, R.id.list_item_main_groups_tvName, "Kitchen (1)"::equals));

        // deleting resets the module (AT+RELD) and drops the device
        led.atSettings().put("WMODE", "STA");
        longClick(deviceRow(main, led.mac));
        pick(s(R.string.txt_delete));
        // Confirms the delete dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        // The row may only go once the device has answered, so the test waits up to 5 s.
        assertTrue(StartAppRun.await(() -> deviceRow(main, led.mac) == null, 5000));
        assertEquals("AP", led.atSettings().get("WMODE"));
    }

    @Test
    public void deviceRowOpensItsControlScreen() throws Exception {
        start();
        // Clears what discovery sent, so the closing awaitCommand catches only what follows the
        // row click, the wiring type.
        led.clearReceived();
        click(deviceRow(main, led.mac));
        // a controller without a wiring type asks for it first and sends it
        PopupWindow wiring = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Chooses the second wiring option, then confirms it.
        click(wiring.getContentView().findViewById(R.id.pop_wiring_type_itemView2));
        click(wiring.getContentView().findViewById(R.id.pop_wiring_type__btnConfirm));
        // getNextStartedActivity removes the intent it returns, so a later call only sees
        // activities started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started screen must be the control activity the device model names for this device.
        assertEquals(ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac).getControlActivityClass().getName(), next.getComponent().getClassName());
        // The device's MAC must be the first entry of GROUP_DEVICE_MAC.
        assertEquals(led.mac, next.getStringArrayListExtra("GROUP_DEVICE_MAC").get(0));
        assertNotNull(led.awaitCommand(c -> true, 3000));
    }

    /**
     * Pulls the list down. The spinner then animates into place and SwipeRefreshLayout calls its
     * listener when that view animation ends; Robolectric runs view animations without ending them
     * on the view, so the end is delivered here as the window's drawing would deliver it.
     */
    static void pullToRefresh(ActivityMain a) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.f_main_SwipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The gesture goes down at y 20, moves in 20 px steps to 600, then lifts. Event times rise
        // with y, so the layout sees a slow downward pull well past its trigger distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Makes sure the pull started refreshing before the animation end is delivered; otherwise
        // the forced end would test nothing.
        assertTrue(swipe.isRefreshing());
        // Any child with a running animation is taken as the spinner; getMethod only finds public
        // methods, so the spinner class must expose onAnimationEnd publicly.
        for (int c = 0; c < swipe.getChildCount(); c++) {
            View spinner = swipe.getChildAt(c);
            if (spinner.getAnimation() != null) {
                java.lang.reflect.Method end = spinner.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(spinner);
            }
        }
        // Runs what the refresh listener posted before the caller asserts.
        StartAppRun.idle();
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        start();
        SwipeRefreshLayout swipe = main.findViewById(R.id.f_main_SwipeRefreshLayout);
        pullToRefresh(main);
        // MainFragment.refresh stops the spinner, hides the tip for good and scans again
        assertFalse(swipe.isRefreshing());
        // refreshTips becomes true once a pull has reached the listener.
        assertTrue(AppPrefs.getInstance().getBoolean("refreshTips", false));
        // The refresh scans again, so discovery must succeed once more.
        assertTrue(run.awaitLanDevices());
    }

    @Test
    public void failedDeviceReconnectsWhenPressed() throws Exception {
        start();
        // Stops the device so the connections the refresh triggers are refused.
        led.close();
        // the refresh scan still finds it, but it refuses the connection; after the quick retries the next waits 10 s
        pullToRefresh(main);
        BaseDeviceInfo d = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac);
        // Waits up to 15 s, past the quick retries, for LocalFailed with a module version of at
        // least 4; on failure the message shows the status and version reached.
        assertTrue(d.getLocalStatus() + " " + d.getModuleVersion(), StartAppRun.await(() -> d.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalFailed && d.getModuleVersion() >= 4, 15000));
        // Starts the device again so the press can reach it.
        led.start();
        click(deviceRow(main, led.mac));
        // A new connection proves that pressing the failed row reconnected instead of waiting out
        // the 10 s retry.
        assertTrue(StartAppRun.await(() -> led.connectionCount() > 0, 5000));
    }

    @Test
    public void bluetoothAndLocationBanners() throws Exception {
        // Grants the Bluetooth permissions, so what the app reads is the adapter's state and not a
        // permission refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Bluetooth and both location providers are off before start(), so both banners must show
        // on launch.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        View bluetooth = main.findViewById(R.id.ll_bluetooth_banner), gps = main.findViewById(R.id.ll_location_banner);
        assertEquals(View.VISIBLE, bluetooth.getVisibility());
        assertEquals(View.VISIBLE, gps.getVisibility());

        click(main.findViewById(R.id.tv_enable_location));
        // The enable link must start the location settings screen.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After turning GPS on, the test sends the broadcast the app listens for, so the banner is
        // re-checked; one enabled provider is enough to hide it.
        main.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        StartAppRun.idle();
        assertEquals(View.GONE, gps.getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth works the same way, with EXTRA_STATE set to STATE_ON as the app expects it.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        StartAppRun.idle();
        assertEquals(View.GONE, bluetooth.getVisibility());
    }

    @Test
    public void optionalUpdateCanBeSilencedForThatBuild() throws Exception {
        // Publishes a release with build number 9999 and 2 in the position where
        // forcedUpdateStaysOpenAfterDownload uses 9; with 2 the dialog offers a neutral button
        // that silences it.
        run.cloud.setAppRelease("Android", "9.9", 9999, 2, "New lights");
        start();
        assertTrue(StartAppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        assertEquals("New lights", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The key is IS_SHOW_TIPS_ followed by the build number. The default of true means a key
        // that was never written fails the check.
        assertFalse(AppPrefs.getInstance().getBoolean("IS_SHOW_TIPS_9999", true));
    }

    @Test
    public void forcedUpdateStaysOpenAfterDownload() throws Exception {
        run.cloud.setAppRelease("Android", "9.9", 9999, 9, "Must update");
        start();
        assertTrue(StartAppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update dialog cannot be cancelled with back or by touching outside it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button starts a view of the download link, and the link must contain
        // "AppDown".
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("AppDown"));
        // the button does not close it
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
    }
}
