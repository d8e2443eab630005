package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.ActivitySettingRouter;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;

import com.welrerio.wifi.Common.App;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.christmas.DeviceStore;
import utils.PasswordEncoder;

import com.google.android.material.navigation.NavigationView;

import standin.StandInDevice;

/** Device info jobs from the device-management list, against the LAN stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoScreenTest {
    static final String USER = "ann@mail.test";
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    StandInDevice led;

    @Before
    public void setUp() throws Exception {
        run.setUp();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
        led = run.leds.devices().get(1);
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        StartAppRun.idle();
        return a;
    }

    static void pickSheetItem(int position) {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(position);
        StartAppRun.idle();
    }

    /** Opens the device list from the drawer, taps the device and picks the sheet's item. */
    static Activity openFromDeviceList(ActivityMain main, StandInDevice led, int sheetItem, Class<? extends Activity> type) {
        ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getMenu().performIdentifierAction(R.id.menu_nav_main_device, 0);
        StartAppRun.idle();
        ActivitySettingRouter list = open(main, ActivitySettingRouter.class);
        ListView rows = list.findViewById(R.id.a_setting_router_listView);
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).toString().contains(led.mac) || ((com.welrerio.wifi.Device.BaseDeviceInfo) rows.getAdapter().getItem(i)).getMacAddress().equals(led.mac)) at = i;
        }
        shadowOf(rows).performItemClick(at);
        pickSheetItem(sheetItem);
        return open(list, type);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void answer(int button, String input) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(button).performClick();
        StartAppRun.idle();
    }

    @Test
    public void showsDeviceInfo() throws Exception {
        led.atSettings().put("LVER", "33_05_20200611_ZG-LX");
        synchronized (led.state()) {
            led.state().red = 40;
        }
        DeviceInfoActivity a = (DeviceInfoActivity) openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        assertTrue(StartAppRun.await(() -> text(a, R.id.tv_ver).contains(".05"), 5000));
        assertTrue(StartAppRun.await(() -> text(a, R.id.tv_strength).equals("45%"), 3000));
        assertEquals("Controller 000003", text(a, R.id.tv_username));
        assertEquals(led.mac, text(a, R.id.tv_mac));
        assertEquals(led.ip, text(a, R.id.tv_ip));
        assertEquals(a.getString(R.string.str_online), text(a, R.id.tv_local));
    }

    @Test
    public void renameWithoutAccountIsKeptOnThePhone() throws Exception {
        DeviceInfoActivity a = (DeviceInfoActivity) openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        a.findViewById(R.id.ll_rename).performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Hall");
        assertEquals("Hall", text(a, R.id.tv_username));
        // DeviceInfo rows keep the name in the macAddress column (DeviceInfoDao maps them crosswise)
        assertEquals("Hall", DeviceStore.getDeviceInfo(led.mac, a).getMacAddress());
    }

    /** Signs in, offers newer firmware in the cloud and starts the update from the info screen. */
    OTAActivity startUpdate() throws Exception {
        run.cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        StartAppRun.idle();
        led.atSettings().put("LVER", "33_05_20200611_ZG-LX");
        run.cloud.addFirmware(led.moduleId, "33_06_20240101_ZG-LX", 6, 7, "fixes");
        DeviceInfoActivity info = (DeviceInfoActivity) openFromDeviceList(main, led, 0, DeviceInfoActivity.class);
        assertTrue(StartAppRun.await(() -> info.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE, 5000));
        info.findViewById(R.id.ll_update).performClick();
        StartAppRun.idle();
        answer(DialogInterface.BUTTON_POSITIVE, null);
        OTAActivity ota = open(info, OTAActivity.class);
        assertTrue(StartAppRun.await(() -> led.atSettings().get("UPURL").contains("version=33_06_20240101_ZG-LX"), 5000));
        return ota;
    }

    @Test
    public void firmwareUpdateSucceeds() throws Exception {
        OTAActivity ota = startUpdate();
        // the module is polled for its version 15 s after the upgrade URL
        assertTrue(StartAppRun.await(() -> run.cloud.upgradeStates(led.mac).equals(List.of("upgraded[]")), 25000));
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
}
