/*
 * Robolectric tests that drive the module-level settings screens against the StandInDevice and the
 * cloud in StartAppRun. They then check what reached the module's AT settings, its received
 * commands, the cloud bindings or the logs. Each test starts from a fresh database and a running
 * app that has found its LAN devices, and works on the second listed device. Changes that end in a
 * module restart are followed through the progress-dialog countdown by moving the main looper's
 * clock forward.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.material.navigation.NavigationView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.ActivitySettingAp;
import com.welrerio.wifi.ActivitySettingRemote;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import app.scene.WebServiceClient;
import com.smb.LDNetDiagnoService.DiagnoseHosts;
import com.welrerio.wifi.activity.NetworkDiagnoseForDevice.NetworkDiagnoseActivity;
import app.db.FreshDb;
import standin.StandInDevice;
import utils.PasswordEncoder;
import app.util.AppPrefs;

/** Module settings from the device screens: the module's AP, wiring type, cloud socket, bound users, device log. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScreensTest {
    /**
     * USER owns the session opened in openRemoteSettings; FRIEND only receives a share in
     * cloudSocketOnUsersAndOff.
     */
    static final String USER = "ann@mail.test", FRIEND = "tom@mail.test";
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    StandInDevice led;

    @Before
    public void setUp() throws Exception {
        // The database is reset before run.setUp, so nothing stored by an earlier test is read at
        // start-up. led is taken only after awaitLanDevices reports the devices found.
        FreshDb.reset();
        run.setUp();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
        led = run.leds.devices().get(1);
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    /** Lets the module-restart countdown (a progress dialog) run out. */
    static void awaitRestartCountdown() throws InterruptedException {
        // Waits up to 8 s of real time for a showing ProgressDialog. It then moves the paused main
        // looper's clock 21 s forward, so all of the countdown's delayed steps run at once.
        assertTrue(StartAppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        idleFor(21);
    }

    static void idleFor(int seconds) {
        // Advances the Robolectric main looper's clock by the given time, running every task due
        // in that span without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void moduleApNameAndKeyResetAndRestart() throws Exception {
        // the phone joins the first listed module's own access point (the module's AP address range)
        StandInDevice first = run.leds.device(ConnectionManager.getCurrent().getAllDeviceModules().get(0).getMacAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.10.123.4"));
        // WifiInfo SSIDs carry quotes. The name is LEDnet plus the MAC from its seventh character
        // on; for example, 020000000041 gives 000041.
        shadowOf(info).setSSID("\"LEDnet" + first.mac.substring(6) + "\"");
        shadowOf(info).setBSSID("02:00:00:00:00:02");
        shadowOf(info).setNetworkId(2);
        shadowOf(wifi).setConnectionInfo(info);
        ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getMenu().performIdentifierAction(R.id.menu_nav_main_device, 0);
        StartAppRun.idle();
        // With the phone on a module's AP, the drawer's device entry is expected to start
        // ActivitySettingAp, which open then finds among the started intents.
        ActivitySettingAp ap = DeviceScreens.open(main, ActivitySettingAp.class);
        idleFor(1);
        String apName = "LEDnet" + first.mac.substring(6);
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(ap, R.id.a_setting_ap_tvSSID).equals("SSID: " + apName), 8000));

        ap.findViewById(R.id.a_setting_ap_btnAPChange).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        ((EditText) pop.findViewById(R.id.pop_apwifi_info_txtSSID)).setText("Hall");
        // The password box is ticked before the key is typed, and the WAKEY assertion below
        // expects that key after WPA2PSK,AES.
        pop.findViewById(R.id.pop_apwifi_info_chkRequestPWD).performClick();
        ((EditText) pop.findViewById(R.id.pop_apwifi_info_txtPassword)).setText("Secret123");
        pop.findViewById(R.id.pop_apwifi_info_btnConfirm).performClick();
        // The screen prefixes the typed name with LEDnet, so Hall is both shown and stored as
        // LEDnetHall.
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(ap, R.id.a_setting_ap_tvSSID).equals("SSID: LEDnetHall"), 8000));
        assertEquals("11BGN,LEDnetHall,Auto", first.atSettings().get("WAP"));
        assertEquals("WPA2PSK,AES,Secret123", first.atSettings().get("WAKEY"));
        // restart now
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, null);
        // Confirming the dialog that follows the change must send AT+Z to the module.
        assertTrue(StartAppRun.await(() -> first.atReceived().contains("AT+Z"), 8000));

        ap.findViewById(R.id.a_setting_ap_btnLoadDefault).performClick();
        DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, null);
        // Load default is confirmed the same way. After AT+RELD, the WAP name is back to the
        // LEDnet-plus-MAC name read at the start, and the countdown that follows ends by finishing
        // the screen.
        assertTrue(StartAppRun.await(() -> first.atReceived().contains("AT+RELD"), 8000));
        assertEquals("11BGN," + apName + ",Auto", first.atSettings().get("WAP"));
        awaitRestartCountdown();
        assertTrue(ap.isFinishing());
    }

    @Test
    public void wiringTypeIsSetFromTheDeviceList() throws Exception {
        // Sheet item 2 opens the wiring-type popup rather than a screen, hence the null type.
        DeviceScreens.openFromDeviceList(main, led, 2, null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.pop_wiring_type_itemView2).performClick();
        pop.findViewById(R.id.pop_wiring_type__btnConfirm).performClick();
        StartAppRun.idle();
        // Commands are compared unsigned with & 0xFF. The command starting with 0x62 carries the
        // chosen wiring type in its third byte (2 for itemView2), and the connection manager's
        // device info must hold the same value.
        byte[] sent = led.awaitCommand(c -> (c[0] & 0xFF) == 0x62, 3000);
        assertNotNull(sent);
        assertEquals(2, sent[2]);
        assertEquals(2, ConnectionManager.getCurrent().findDeviceInfoByMacAddress(led.mac).getWiringType());
    }

    ActivitySettingRemote openRemoteSettings() throws InterruptedException {
        // The account must exist in the cloud before login. The screen is opened only once the
        // preferences report the user logged in, and then sheet item 1 starts
        // ActivitySettingRemote.
        run.cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        assertTrue(StartAppRun.await(() -> AppPrefs.getInstance().isUserLoggedIn(), 5000));
        return (ActivitySettingRemote) DeviceScreens.openFromDeviceList(main, led, 1, ActivitySettingRemote.class);
    }

    @Test
    public void cloudSocketOnUsersAndOff() throws Exception {
        led.atSettings().put("TCPLKB", "on");
        ActivitySettingRemote a = openRemoteSettings();
        CheckBox remote = a.findViewById(R.id.a_setting_remote_chkOpenRemote);
        assertTrue(StartAppRun.await(() -> DeviceScreens.text(a, R.id.a_setting_remote_tvRemoteStatus).equals(a.getString(R.string.remote_remotestatus_off)), 8000));
        remote.performClick();
        awaitRestartCountdown();
        ListView users = a.findViewById(R.id.a_setting_remote_listView);
        // After the countdown, the cloud must hold exactly one MAC bound to USER and the box must
        // be ticked. No other user is listed yet.
        assertTrue(StartAppRun.await(() -> run.cloud.boundMacs(USER).size() == 1, 8000));
        assertTrue(StartAppRun.await(() -> remote.isChecked(), 8000));
        assertEquals(0, users.getAdapter().getCount());

        // a friend the device is shared with is listed once the screen is opened again, and removed
        run.cloud.addAccount(FRIEND, PasswordEncoder.encode("Friend123"));
        SoShareDeviceDetail share = new SoShareDeviceDetail();
        share.friendUserID = FRIEND;
        share.macAddress = led.mac;
        // subscribe starts the share request without waiting for it; the new screen's list is
        // polled instead.
        WebServiceClient.shareDevice(share).subscribe();
        // A second instance built from the first screen's intent loads the user list afresh, so it
        // shows the new share.
        ActivitySettingRemote again = Robolectric.buildActivity(ActivitySettingRemote.class, a.getIntent()).setup().get();
        ListView list = again.findViewById(R.id.a_setting_remote_listView);
        assertTrue(StartAppRun.await(() -> list.getAdapter().getCount() == 1, 8000));
        assertEquals(FRIEND, ((SOUserAccount) list.getAdapter().getItem(0)).userName);
        shadowOf(list).performItemClick(0);
        // Sheet item 0 on the friend's row removes the share, which empties both the list and
        // FRIEND's bindings.
        DeviceScreens.pickSheetItem(0);
        assertTrue(StartAppRun.await(() -> list.getAdapter().getCount() == 0, 8000));
        assertEquals(0, run.cloud.boundMacs(FRIEND).size());

        // switching the socket off unbinds the device in the cloud and clears the module's socket
        ((CheckBox) again.findViewById(R.id.a_setting_remote_chkOpenRemote)).performClick();
        awaitRestartCountdown();
        // Switching off must leave SOCKB as NONE on the module and no binding for USER, and the
        // screen must be finishing after the countdown.
        assertEquals("NONE", led.atSettings().get("SOCKB"));
        assertEquals(0, run.cloud.boundMacs(USER).size());
        assertTrue(again.isFinishing());
    }

    @Test
    public void deviceLogIsPulledWhenTheSocketIsNotLinked() throws Exception {
        // the module has no link to the cloud (TCPLKB off), so the cloud does not reach it and lists it offline
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        run.cloud.relay().register(led.mac, "127.0.0.1", closedPort);
        ActivitySettingRemote a = openRemoteSettings();
        CheckBox remote = a.findViewById(R.id.a_setting_remote_chkOpenRemote);
        // Received commands are cleared first, so the log-read command checked below can only come
        // from the switch click.
        led.clearReceived();
        remote.performClick();
        awaitRestartCountdown();
        // the socket is set but the module has no link to the cloud yet (TCPLKB off): its log is read
        assertTrue(StartAppRun.await(() -> led.received().stream().anyMatch(c -> new String(c).equals("HF-A11ASSISTHREAD")), 8000));
        // and its text is received for the crash report
        assertTrue(StartAppRun.await(() -> ShadowLog.getLogsForTag("size").stream().anyMatch(l -> l.msg.contains(led.discoveryLine())), 8000));
    }

    @Test
    public void networkDiagnosisReportAgainstThisMachine() throws Exception {
        // the diagnosis stand-in's setting: every host it checks is 127.0.0.1
        System.setProperty(DiagnoseHosts.PROPERTY, "127.0.0.1");
        // The property is set before the screen opens and cleared in finally, so later tests in
        // the same JVM never see it.
        try {
            ActivitySettingRemote remote = openRemoteSettings();
            // the entry is hidden on the remote settings screen; its listener is set all the same
            remote.findViewById(R.id.btn_network_diagnose).performClick();
            // Clicking the hidden button still starts NetworkDiagnoseActivity, which is found
            // through DeviceScreens.open.
            NetworkDiagnoseActivity a = DeviceScreens.open(remote, NetworkDiagnoseActivity.class);
            a.findViewById(R.id.btn_start).performClick();
            assertTrue(StartAppRun.await(() -> DeviceScreens.text(a, R.id.tv_network_diagnose).equals(a.getString(R.string.str_diagnose_complete)), 60000));
            StartAppRun.idle();
            a.findViewById(R.id.btn_submit).performClick();
            // Submitting asks for confirmation; the positive answer starts an activity whose log
            // extra holds the whole report.
            DeviceScreens.answer(DialogInterface.BUTTON_POSITIVE, null);
            String report = shadowOf(a).getNextStartedActivity().getStringExtra("log");
            assertTrue(report, report.contains(led.discoveryLine()));
            assertTrue(report, report.contains("reply from 127.0.0.1"));
            assertTrue(report, report.contains("Network Diagnose end"));
        } finally {
            System.clearProperty(DiagnoseHosts.PROPERTY);
        }
    }
}
