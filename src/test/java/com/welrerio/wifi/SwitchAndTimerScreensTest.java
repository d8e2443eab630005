package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.liteWRX.wifi.R;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.LedDeviceStandIn;
import standin.StandInDevice;
import standin.SwitchAndDigitalLightState;

/** Switch and digital-light screens and the timer screens, from the main list against stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchAndTimerScreensTest {
    final StartAppRun run = new StartAppRun();
    StandInDevice switch1, switch2, switch4, digital, light;
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        run.setUp();
        run.leds.close();
        run.leds = new LedDeviceStandIn();
        switch1 = run.leds.addDevice("127.0.0.2", 5577, "020000000012", "AK001-ZJ2101", 0x93, 7);
        switch2 = run.leds.addDevice("127.0.0.3", 5577, "020000000013", "AK001-ZJ2101", 0x95, 7);
        switch4 = run.leds.addDevice("127.0.0.4", 5577, "020000000014", "AK001-ZJ2101", 0x96, 7);
        digital = run.leds.addDevice("127.0.0.5", 5577, "020000000015", "AK001-ZJ2101", 0xD1, 7);
        light = run.leds.addDevice("127.0.0.6", 5577, "020000000016", "AK001-ZJ2101", 0x25, 7);
        run.leds.start();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the device's control screen as the main list does: its title, type and MAC. */
    <T extends Activity> T open(StandInDevice d, Class<T> screen) {
        BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(d.mac);
        assertEquals(screen, device.getDeviceClass());
        Intent intent = new Intent(main, screen);
        intent.putExtra("DEVICE_TITLE", device.getTypeName());
        intent.putExtra("DEVICE_TYPE", device.getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", new ArrayList<>(List.of(d.mac)));
        return start(screen, intent);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle(200);
        return c.get();
    }

    @Test
    public void switchChannelsOnAndOff() throws Exception {
        ActivityTabForSwitch tab = open(switch4, ActivityTabForSwitch.class);
        tab.findViewById(R.id.rl_power3).performClick();
        idle(500);
        assertNotNull(switch4.awaitCommand(c -> c[0] == 0x3C && c[1] == 3, 3000));
        assertEquals(SwitchAndDigitalLightState.ON, switch4.state().extra.channels[2]);
    }
}
