/*
 * Robolectric tests of ActivityMain against the default LAN devices of StartAppRun; setUp launches
 * the app and waits for discovery, so every test starts on a filled device list. Tests press real
 * controls, drawer menu items and keys, then check device commands and state, the intents started
 * or the dialogs shown. deviceRow here walks the view tree without laying it out or checking
 * visibility, and returns the name's direct parent, which is not the item layout the
 * MainScreenManageTest helpers return.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.liteWRX.wifi.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.LedState;
import standin.StandInDevice;

/** Main-screen jobs, pressing the real controls, with the LAN devices of the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    final StartAppRun run = new StartAppRun();
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        run.setUp();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    /** The device row named "Controller <last digits of the MAC>", or null. */
    View deviceRow(View v, String mac) {
        // Matches on the MAC's last six digits, as in MainScreenManageTest, but returns the name's
        // parent, with no visibility check, so hidden rows can match too.
        if (v.getId() == R.id.list_item_main_devices_tvName && ((TextView) v).getText().toString().endsWith(mac.substring(6))) return (View) v.getParent();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = deviceRow(((ViewGroup) v).getChildAt(i), mac);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void deviceListShowsLanDevices() {
        // Passes the MAC as the failure message, so the missing device is named.
        for (StandInDevice d : run.leds.devices()) assertNotNull(d.mac, deviceRow(main.getWindow().getDecorView(), d.mac));
    }

    @Test
    public void powerButtonSwitchesTheDevice() throws Exception {
        StandInDevice d = run.leds.devices().get(0);
        View row = deviceRow(main.getWindow().getDecorView(), d.mac);
        while (row.findViewById(R.id.list_item_main_devices_power) == null) row = (View) row.getParent();
        // The power button lies outside the name's parent, so the loop above climbs until an
        // ancestor contains it and may end on a view wider than one row.
        row.findViewById(R.id.list_item_main_devices_power).performClick();
        StartAppRun.idle();
        // The device's reported power state must follow the command.
        assertNotNull(d.awaitCommand(c -> c[0] == 0x71, 3000));
        assertEquals(LedState.POWER_ON, d.state().power);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // A LinkedHashMap keeps the menu order, so the first broken item is the one reported. Each
        // value is a piece of text that the started intent's URI must contain: a class name or
        // part of a link.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_nav_main_device, ActivitySettingRouter.class.getName());
        screens.put(R.id.menu_scan_qr_code, ActivityQRCodeScan.class.getName());
        screens.put(R.id.menu_nav_main_about, ActivityAbout.class.getName());
        screens.put(R.id.menu_nav_main_back, "ThemeActivity");
        screens.put(R.id.menu_nav_main_help, "faq.example");
        screens.put(R.id.menu_nav_main_video, "youtube");
        screens.put(R.id.menu_nav_main_alexa, "link_alexa");
        screens.put(R.id.menu_nav_main_google_assistant, "link_google");
        NavigationView nav = main.findViewById(R.id.a_main_nav_view);
        for (Map.Entry<Integer, String> e : screens.entrySet()) {
            // Runs the menu item as if tapped, with no flags.
            nav.getMenu().performIdentifierAction(e.getKey(), 0);
            StartAppRun.idle();
            // getNextStartedActivity removes what it returns, so each pass only sees the intent
            // its own item started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(e.getValue(), next);
            assertTrue(e.getValue() + " " + next, next.toUri(0).contains(e.getValue()));
        }
        // without a session these ask to sign in first; the theme item offers the theme choice
        for (int id : new int[]{R.id.menu_nav_main_feedback, R.id.menu_nav_main_ifttt, R.id.menu_third, R.id.menu_nav_main_theme}) {
            nav.getMenu().performIdentifierAction(id, 0);
            StartAppRun.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing guards against a dialog left over from an earlier pass that was already
            // dismissed.
            assertTrue(dialog != null && dialog.isShowing());
            // Dismissed so dialogs do not stack up for the next item.
            dialog.dismiss();
        }
    }

    @Test
    public void pullDownStartsRefreshing() throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.f_main_SwipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Same pull gesture as MainScreenManageTest.pullToRefresh: down at y 20, 20 px moves to
        // 600, then up.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // the pull shows the spinner; its listener (MainFragment.refresh) only runs when the spinner's
        // view animation ends, which needs drawn frames that this test does not get
        assertTrue(swipe.isRefreshing());
    }

    @Test
    public void doubleBackExitsAndReleasesConnections() throws Exception {
        // The same key event goes in twice: the first press only arms the exit, the second within
        // the app's window finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Finishing must close every device connection; the test waits up to 5 s for the counts to
        // reach zero.
        assertTrue(StartAppRun.await(() -> run.leds.devices().stream().allMatch(d -> d.connectionCount() == 0), 5000));
    }
}
