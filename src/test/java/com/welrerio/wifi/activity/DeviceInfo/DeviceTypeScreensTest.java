package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.activity.ElectrificationReaction.ElectrificationReactionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.util.AppPrefs;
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
        run.setUp();
        led = run.leds.devices().get(1);
        synchronized (led.state()) {
            led.state().deviceType = deviceType;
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
        start(0x35);
        synchronized (led.state()) {
            led.state().powerOnMode = 2;
            led.state().powerOnMemory = true;
        }
        DeviceInfoActivity info = (DeviceInfoActivity) DeviceScreens.openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        info.findViewById(R.id.ll_electrification_reaction).performClick();
        ElectrificationReactionActivity a = DeviceScreens.open(info, ElectrificationReactionActivity.class);
        assertTrue(StartAppRun.await(() -> ((Switch) a.findViewById(R.id.sw_memory_mode_on)).isChecked(), 8000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_memory_mode).getVisibility());

        click(a.findViewById(R.id.ll_always_on));
        click(a.findViewById(R.id.text_save));
        assertTrue(StartAppRun.await(() -> led.state().powerOnMode == 0, 8000));
    }

    /** The main screen's row of the device (its clickable layout). */
    static View row(View v, String mac) {
        if (v.getId() == R.id.list_item_main_devices_tvName && ((TextView) v).getText().toString().endsWith(mac.substring(6))) {
            while (v.getId() != R.id.list_item_main_devices_itemLayout) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), mac);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Clicks and lets the main looper run (ButterKnife takes one click per frame). */
    static void click(View v) {
        v.performClick();
        StartAppRun.idle();
    }

    static byte[] await(StandInDevice led, int op, int at, int value) throws InterruptedException {
        return led.awaitCommand(c -> (c[0] & 0xFF) == op && c.length > at && (c[at] & 0xFF) == value, 3000);
    }

    @Test
    public void ceilingLightLevelsPresetsScenesAndPower() throws Exception {
        start(0xE1);
        assertTrue(StartAppRun.await(() -> row(main.getWindow().getDecorView(), led.mac) != null, 15000));
        click(row(main.getWindow().getDecorView(), led.mac));
        CeilingLightActivity a = DeviceScreens.open(main, CeilingLightActivity.class);
        // the warm preset: 31 warm cool assist mode 3
        click(a.findViewById(R.id.btn_warm));
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[1] & 0xFF) == 255 && c[2] == 0 && c[4] == 3, 3000));
        // the assist level (mode 4) from its slider, 50 % = 127
        ((SeekBar) a.findViewById(R.id.sb_assist)).setProgress(50);
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[3] & 0xFF) == 127 && c[4] == 4, 3000));
        // a long press keeps the current warm and cool levels as the reading scene; a press applies it
        a.findViewById(R.id.btn_read).performLongClick();
        StartAppRun.idle();
        assertTrue(AppPrefs.getInstance().getString("CEILING_LIGHT_CONFIG", "").contains("\"read\""));
        click(a.findViewById(R.id.btn_neutral));
        led.clearReceived();
        click(a.findViewById(R.id.btn_read));
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x31 && (c[1] & 0xFF) == 255 && c[2] == 0 && c[4] == 3, 3000));
        // the assist light and the power
        click(a.findViewById(R.id.btn_assist));
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x73, 3000));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_command_base_Switch));
        assertNotNull(led.awaitCommand(c -> (c[0] & 0xFF) == 0x71, 3000));
        assertEquals(LedState.POWER_OFF, led.state().power);
    }
}
