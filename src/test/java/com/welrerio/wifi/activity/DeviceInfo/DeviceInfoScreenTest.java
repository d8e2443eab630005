/*
 * Opens the device info screen for the second LAN device from the device-management list and
 * checks what it shows, renaming without an account, and the firmware update flow through
 * OTAActivity. setUp resets the database before starting the app, so names and logins from one
 * test do not carry into the next. startUpdate signs in against run.cloud, offers newer firmware,
 * walks the info screen's update button and confirmation, and returns once the device has been
 * sent an upgrade URL naming the new version. The three update tests then check which upgrade
 * states the cloud recorded for the device's MAC. tearDown destroys the update screen to end its
 * polling.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.christmas.DeviceStore;
import app.db.FreshDb;
import standin.StandInDevice;
import utils.PasswordEncoder;
import app.util.AppPrefs;

/** Device info jobs from the device-management list, against the LAN stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoScreenTest {
    static final String USER = "ann@mail.test";
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    StandInDevice led;
    /**
     * Kept so tearDown can pause, stop and destroy the update screen; null when a test never
     * started an update.
     */
    ActivityController<OTAActivity> otaScreen;

    @Before
    public void setUp() throws Exception {
        // Reset before the app starts, so it opens on an empty database.
        FreshDb.reset();
        run.setUp();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
        // Index 1, the second device the server holds.
        led = run.leds.devices().get(1);
    }

    @After
    public void tearDown() {
        // leaving the update screen ends its version polling
        if (otaScreen != null) otaScreen.pause().stop().destroy();
        run.tearDown();
    }

    @Test
    public void showsDeviceInfo() throws Exception {
        led.atSettings().put("LVER", "33_05_20200611_ZG-LX");
        // The state is written under its own lock.
        synchronized (led.state()) {
            led.state().red = 40;
        }
        // Opens DeviceInfoActivity from row 0 of the device-management list's entries for this
        // device.
        DeviceInfoActivity a = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        // The version text comes from the LVER setting put above.
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(a, R.id.tv_ver).contains(".05"), 5000));
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(a, R.id.tv_strength).equals("45%"), 3000));
        assertEquals("Controller 000003", DeviceScreens.text(a, R.id.tv_username));
        assertEquals(led.mac, DeviceScreens.text(a, R.id.tv_mac));
        assertEquals(led.ip, DeviceScreens.text(a, R.id.tv_ip));
        assertEquals(a.getString(R.string.str_online), DeviceScreens.text(a, R.id.tv_local));
    }

    @Test
    public void renameWithoutAccountIsKeptOnThePhone() throws Exception {
        DeviceInfoActivity a = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        a.findViewById(R.id.ll_rename).performClick();
        // Answers the latest dialog with the positive button and the text Hall.
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, "Hall");
        assertEquals("Hall", DeviceScreens.text(a, R.id.tv_username));
        // DeviceInfo rows keep the name in the macAddress column (DeviceInfoDao maps them crosswise)
        assertEquals("Hall", DeviceStore.getDeviceInfo(led.mac, a).getMacAddress());
    }

    /** Signs in, offers newer firmware in the cloud and starts the update from the info screen. */
    OTAActivity startUpdate() throws Exception {
        run.cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        // The password is encoded the same way as for the account added just before.
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        assertTrue(StartAppRun.await(() -> AppPrefs.getInstance().isUserLoggedIn(), 5000));
        led.atSettings().put("LVER", "33_05_20200611_ZG-LX");
        run.cloud.addFirmware(led.moduleId, "33_06_20240101_ZG-LX", 6, 7, "fixes");
        DeviceInfoActivity info = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        // The new-version marker shows once the screen has compared the device's version with the
        // cloud's firmware.
        assertTrue(StartAppRun.await(() -> info.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE, 5000));
        info.findViewById(R.id.ll_update).performClick();
        StartAppRun.idle();
        // Confirms the update dialog; the info screen then starts OTAActivity.
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, null);
        otaScreen = Robolectric.buildActivity(OTAActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        OTAActivity ota = otaScreen.get();
        StartAppRun.idle();
        // startUpdate returns only after the device has received an upgrade URL naming the new
        // version.
        assertTrue(StartAppRun.await(() -> led.atSettings().get("UPURL").contains("version=33_06_20240101_ZG-LX"), 5000));
        return ota;
    }

    @Test
    public void firmwareUpdateSucceeds() throws Exception {
        OTAActivity ota = startUpdate();
        // the module is polled for its version 15 s after the upgrade URL
        assertTrue(StartAppRun.await(() -> run.cloud.upgradeStates(led.mac).equals(List.of("upgraded[]")), 25000));
        // On success an alert dialog is showing and the failure view stays hidden.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, ota.findViewById(R.id.sv_fail).getVisibility());
    }

    @Test
    public void firmwareUpdateTimesOut() throws Exception {
        OTAActivity ota = startUpdate();
        // the progress bar runs out (120 s) before the first poll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(StartAppRun.await(() -> ota.findViewById(R.id.sv_fail).getVisibility() == View.VISIBLE, 25000));
        assertEquals(List.of("failed[-2,ota timeout]"), run.cloud.upgradeStates(led.mac));
    }

    @Test
    public void firmwareUpdateNotDoneWhileDeviceReportsPartOfNewVersion() throws Exception {
        OTAActivity ota = startUpdate();
        synchronized (led) { // the stand-in takes LVER from the upgrade URL under its lock
            // The device now reports only "33_06", the start of the new version string.
            led.atSettings().put("LVER", "33_06");
        }
        // AT commands already received; a later AT+LVER at an index at or past this count is a
        // poll sent after this point.
        int sent = led.atReceived().size();
        // the module is polled for its version 15 s after the upgrade URL
        assertTrue(StartAppRun.await(() -> led.atReceived().lastIndexOf("AT+LVER") >= sent, 25000));
        // The outcome is ignored: this only gives the cloud 2 s in which its recorded state could
        // change.
        StartAppRun.await(() -> !run.cloud.upgradeStates(led.mac).equals(List.of("started[]")), 2000);
        // The upgrade stays recorded as started only: a partial version match is not taken as
        // done.
        assertEquals(List.of("started[]"), run.cloud.upgradeStates(led.mac));
        assertEquals(View.GONE, ota.findViewById(R.id.sv_fail).getVisibility());
    }
}
