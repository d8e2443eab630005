package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;
import com.welrerio.wifi.activity.deviceSetting.ColorCalibrationActivity;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.activity.ElectrificationReaction.ElectrificationReactionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.db.FreshDb;
import app.util.AppPrefs;
import device.SymphonyControl;
import standin.LedDeviceStandIn;
import standin.LedState;
import standin.StandInDevice;

/** Screens of particular device types: power-on behaviour (bulb 0x35), the ceiling light (0xE1). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeScreensTest {
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    StandInDevice led;

    /** Starts the app with the second stand-in device answering as deviceType. */
    void start(int deviceType) throws Exception {
        // LED version 7 is the default when only the type is given.
        start(deviceType, 7);
    }

    void start(int deviceType, int ledVersion) throws Exception {
        start(deviceType, ledVersion, null);
    }

    /** moduleId, when given, replaces the second device's (the app reads the module version from it). */
    void start(int deviceType, int ledVersion, String moduleId) throws Exception {
        // a fresh database, so no device type stored by an earlier test is taken
        FreshDb.reset();
        run.setUp();
        if (moduleId != null) {
            StandInDevice first = run.leds.devices().get(0), second = run.leds.devices().get(1);
            run.leds.close();
            run.leds = new LedDeviceStandIn();
            run.leds.addDevice(first.ip, first.tcpPort, first.mac, first.moduleId, first.state().deviceType, first.state().ledVersion);
            run.leds.addDevice(second.ip, second.tcpPort, second.mac, moduleId, deviceType, ledVersion);
            run.leds.start();
        }
        // Index 1 is the second device, in both the plain and the rebuilt case.
        led = run.leds.devices().get(1);
        // In the plain case this is the only place the type and version reach the device. It
        // happens before startApp, so the app finds the device already answering as this type.
        synchronized (led.state()) {
            led.state().deviceType = deviceType;
            led.state().ledVersion = ledVersion;
        }
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    @Test
    public void powerOnBehaviourIsReadAndSet() throws Exception {
        // the device info screen offers power-on behaviour from module version 11 (AK001-ZJ2 1 4 11)
        start(0x35, 7, "AK001-ZJ21411");
        synchronized (led.state()) {
            // Mode 2 with memory on: the screen must show the memory switch checked and its arrow
            // visible.
            led.state().powerOnMode = 2;
            led.state().powerOnMemory = true;
        }
        DeviceInfoActivity info = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        View row = info.findViewById(R.id.ll_electrification_reaction);
        // The row only appears once the app has read the module version, so this polls for up to
        // 8000 ms instead of checking once.
        assertTrue(StartAppRun.await(() -> row.getVisibility() == View.VISIBLE, 8000));
        row.performClick();
        ElectrificationReactionActivity a = DeviceScreens.open(info, ElectrificationReactionActivity.class);
        assertTrue(StartAppRun.await(() -> ((Switch) a.findViewById(R.id.sw_memory_mode_on)).isChecked(), 8000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_memory_mode).getVisibility());

        click(a.findViewById(R.id.ll_always_on));
        click(a.findViewById(R.id.text_save));
        assertTrue(StartAppRun.await(() -> led.state().powerOnMode == 0, 8000));
    }

    /** The extras the main list gives a device's control screen (MainFragment.openDeviceSettings) for one device. */
    Intent controlIntent() {
        return new Intent().putExtra("DEVICE_TITLE", "Light").putExtra("DEVICE_TYPE", led.state().deviceType)
                .putStringArrayListExtra("GROUP_DEVICE_MAC", new ArrayList<>(List.of(led.mac)));
    }

    /** Clicks and lets the main looper run (ButterKnife takes one click per frame). */
    static void click(View v) {
        v.performClick();
        StartAppRun.idle();
    }

    /**
     * Waits up to 3000 ms for a command whose first byte, read unsigned, is op and whose byte at
     * index at equals value; the length check stops a short command from being indexed past its
     * end. For example, await(led, 0x31, 4, 3) matches a command starting 0x31 with 3 at index 4;
     * returns what awaitCommand returns.
     */
    static byte[] await(StandInDevice led, int op, int at, int value) throws InterruptedException {
        return led.awaitCommand(c -> (c[0] & 0xFF) == op && c.length > at && (c[at] & 0xFF) == value, 3000);
    }

    @Test
    public void ceilingLightLevelsPresetsScenesAndPower() throws Exception {
        start(0xE1);
        // The activity class comes from the device info for this mac, so the cast to
        // CeilingLightActivity holds only because start set type 0xE1.
        CeilingLightActivity a = (CeilingLightActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac).getControlActivityClass(), controlIntent()).setup().get();
        // the warm preset: 31 warm cool assist mode 3
        click(a.findViewById(R.id.btn_warm));
        // Java bytes are signed, so 255 is stored as -1; the & 0xFF makes the comparison with 255
        // work.
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[1] & 0xFF) == 255 && c[2] == 0 && c[4] == 3, 3000));
        // the assist level (mode 4) from its slider, 50 % = 127
        ((SeekBar) a.findViewById(R.id.sb_assist)).setProgress(50);
        // Byte 3 carries the assist level and byte 4 the mode, here 4.
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[3] & 0xFF) == 127 && c[4] == 4, 3000));
        // a long press keeps the current warm and cool levels as the reading scene; a press applies it
        a.findViewById(R.id.btn_read).performLongClick();
        StartAppRun.idle();
        // The scenes are kept as one string preference; a saved reading scene appears there as the
        // quoted key "read".
        assertTrue(AppPrefs.getInstance().getString("CEILING_LIGHT_CONFIG", "").contains("\"read\""));
        // Neutral first moves the light away from warm. clearReceived then drops the warm command
        // sent earlier, which would otherwise satisfy the next wait without the read press.
        click(a.findViewById(R.id.btn_neutral));
        led.clearReceived();
        click(a.findViewById(R.id.btn_read));
        // The reading scene was saved while the warm preset was active, so applying it sends the
        // same bytes as the warm button.
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[1] & 0xFF) == 255 && c[2] == 0 && c[4] == 3, 3000));
        // the power switch in the menu turns the lit light off
        synchronized (led.state()) {
            // The light is marked on first, so the menu switch has to turn it off rather than on.
            led.state().power = LedState.POWER_ON;
        }
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_command_base_Switch));
        StartAppRun.idle();
        assertTrue(StartAppRun.await(() -> led.state().power == LedState.POWER_OFF, 3000));
    }

    @Test
    public void stripSetupIsReadAndWritten() throws Exception {
        start(0xA2);
        synchronized (led.state()) {
            // 60 points times 5 segments is the 300 the screen must show, and sort 2 must show as
            // GRB.
            led.state().stripPoints = 60;
            led.state().stripSegments = 5;
            led.state().stripSort = 2;
        }
        // the screen the device type names for its setup, as the main list opens it
        SymphonyControl device = (SymphonyControl) ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac);
        Intent intent = new Intent(main, device.getControlActivity()).putExtra("mac", led.mac);
        NewSymphonyActivity a = (NewSymphonyActivity) Robolectric.buildActivity((Class<? extends Activity>) device.getControlActivity(), intent).setup().get();
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(a, R.id.tv_sum).equals("300"), 8000));
        assertEquals("GRB", DeviceScreens.text(a, R.id.tv_sorting));
        // the segments (a number dialog; emptied, it changes nothing), the RGB order (a sheet), then confirm
        click(a.findViewById(R.id.rl_part));
        // Confirming the number dialog with an empty answer leaves the total at 300.
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, "");
        assertEquals("300", DeviceScreens.text(a, R.id.tv_sum));
        click(a.findViewById(R.id.rl_part));
        // With 8 segments the total becomes 60 × 8 = 480.
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, "8");
        assertEquals("480", DeviceScreens.text(a, R.id.tv_sum));
        click(a.findViewById(R.id.rl_sorting));
        // Sheet item 5 is BGR, and confirming writes 5 as stripSort.
        DeviceScreens.pickSheetItem(5);
        assertEquals("BGR", DeviceScreens.text(a, R.id.tv_sorting));
        click(a.findViewById(R.id.btn_confirm));
        assertTrue(StartAppRun.await(() -> led.state().stripSort == 5, 8000));
        // Points stay at 60 while segments take the new 8, so confirm writes both values as well
        // as the order.
        assertEquals(60, led.state().stripPoints);
        assertEquals(8, led.state().stripSegments);
    }

    @Test
    public void colourCalibrationSendsTheChannelOrder() throws Exception {
        // LED version 8 and up lets the wiring (colour order) be chosen
        start(0x33, 8);
        ActivityTabForRGB tabs = (ActivityTabForRGB) Robolectric.buildActivity(
                (Class<? extends Activity>) ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac).getControlActivityClass(), controlIntent()).setup().get();
        // Lets the activity's startup work run before the settings menu is used.
        StartAppRun.idle();
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_command_base_Setting));
        ColorCalibrationActivity a = DeviceScreens.open(tabs, ColorCalibrationActivity.class);
        // red is lit first; the user says it shows green
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0xE0 && c[1] == 0x13 && (c[3] & 0xFF) == 255, 3000));
        ((RadioButton) a.findViewById(R.id.rb_green)).setChecked(true);
        click(a.findViewById(R.id.btn_next));
        // After Next, the second channel (byte 4) is lit at 255.
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0xE0 && c[1] == 0x13 && (c[4] & 0xFF) == 255, 3000));
        ((RadioButton) a.findViewById(R.id.rb_red)).setChecked(true);
        click(a.findViewById(R.id.btn_complete));
        // The two answers swap the first two channels, so the order is sent as 2, 1, 3 with the
        // third unchanged.
        byte[] order = led.awaitCommand(c -> (c[0] & 0xFF) == 0xE0 && c[1] == 0x15, 3000);
        assertNotNull(order);
        assertEquals(2, order[4]);
        assertEquals(1, order[5]);
        assertEquals(3, order[6]);
        // Completing the calibration also closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void assistFlagIsKeptPerDevice() throws Exception {
        start(0xE2);
        DeviceInfoActivity info = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        click(info.findViewById(R.id.rl_access));
        AccessibilityActivity a = DeviceScreens.open(info, AccessibilityActivity.class);
        SwitchCompat assist = a.findViewById(R.id.sc_assist);
        // With a fresh database the assist switch starts on.
        assertTrue(assist.isChecked());
        assist.performClick();
        // One click turns it off, and the flag is stored under this device's mac.
        assertFalse(AppPrefs.getInstance().isCeilingLightAssistOn(led.mac));
    }
}
