package com.welrerio.wifi.activity.DeviceSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityHowToSolveAdd;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.DeviceUiFactory;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWifiInfo;

import app.christmas.DeviceStore;
import app.db.FreshDb;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import config.AppConfig;
import device.discovery.BleScanManager;
import http.SessionCache;
import standin.LedDeviceStandIn;
import standin.StandInDevice;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;
import welrerio.wifi.library.net.WifiConnectorFactory;

/**
 * Adding a device through its access point: the stand-in device at 127.0.0.1 (device.at.host) is
 * the module on its own AP, Robolectric's Wi-Fi shadows are the networks around, the stand-in cloud
 * takes the binding and the name.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceApTest {
    /**
     * The MAC's last six characters, 000041, end the AP name LEDnet000041.
     */
    static final String USER = "amy@mail.test", MAC = "020000000041", AP = "LEDnet000041", ROUTER = "HomeNet";
    LedDeviceStandIn leds;
    StandInDevice led;
    CloudStandIn cloud;
    Application app;
    WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // Exceptions on background threads are printed instead of going to the default handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        FreshDb.reset();
        // Both singletons are cleared, so each test builds them again for its own Application.
        ReflectionHelpers.setStaticField(WifiConnectorFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(BleScanManager.class, "instance", null);
        // These properties send AT and broadcast traffic to the StandInDevice on 127.0.0.1.
        System.setProperty("device.at.host", "127.0.0.1");
        System.setProperty("device.broadcast.host", "127.0.0.1");
        leds = new LedDeviceStandIn();
        // The device has type 0x25 and LED version 7 and listens on the control port.
        led = leds.addDevice("127.0.0.1", LedDeviceStandIn.CONTROL_PORT, MAC, "AK001-ZJ21410", 0x25, 7);
        leds.start();
        cloud = new CloudStandIn(0, "127.0.0.1:1883", new DeviceRelay());
        cloud.start();
        // The web API base URL must point at the cloud before the session cache is reset and the
        // account logs in.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        SessionCache.getInstance().reset();
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        ConnectionManager.createConnectionManager(null);
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted so that Wi-Fi scan results reach the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The open AP on 2437 MHz and the WPA2 router on 2412 MHz are the only networks the phone
        // can see.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult(AP, "02:00:00:00:00:41", "[ESS]", 2437),
                scanResult(ROUTER, "0a:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412)));
        joinWifi(ROUTER);
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        // The test body starts only once the login has been stored in preferences.
        assertTrue(await(() -> AppPrefs.getInstance().isUserLoggedIn(), 5000));
    }

    @After
    public void tearDown() throws Exception {
        FreshDb.reset(); // later tests open their own application's database and preferences
        // Properties and the session cache are cleared so that no later test inherits these
        // addresses or this session.
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        System.clearProperty("device.at.host");
        System.clearProperty("device.broadcast.host");
        SessionCache.getInstance().reset();
        cloud.close();
        leds.close();
    }

    static ScanResult scanResult(String ssid, String bssid, String capabilities, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.frequency = frequency;
        // Every network reports the same strong signal of -40 dBm.
        r.level = -40;
        return r;
    }

    /** The phone is now on this Wi-Fi at 127.0.0.1. */
    void joinWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // Network ID 2 marks the AP and 1 marks any other network, matching
        // ShadowNetwork.newInstance(2) in joinDeviceAp.
        shadowOf(info).setNetworkId(ssid.equals(AP) ? 2 : 1);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set to WIFI by
        // reflection.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each round runs 100 ms of simulated main-looper time and sleeps 50 ms of real time so
        // background threads can progress. The loop ends at the deadline or as soon as the
        // condition holds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        idle();
        // The condition is evaluated once more after a final idle, so a condition met right at the
        // deadline still returns true.
        return condition.getAsBoolean();
    }

    static Intent awaitNext(android.app.Activity a, long ms) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. Once an intent is found, the
        // short-circuit stops further calls from pulling and discarding a later one.
        await(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    static void clickDialog(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(which).performClick();
        idle();
    }

    /** Lists the device's AP, joins it, reads the module and hands on to the router list. */
    ActivitySetupConnectRouter joinDeviceAp() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ListView list = add.findViewById(R.id.a_setup_add_listView);
        assertTrue(await(() -> list.getAdapter().getCount() == 1, 5000));
        // The row's view is built from the adapter, so the click reaches the list's item listener
        // with a view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Picking the AP must register exactly one network request. Joining the AP and then
        // calling onAvailable on that request plays the system's answer.
        List<ConnectivityManager.NetworkCallback> requests = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
        assertEquals(1, requests.size());
        joinWifi(AP);
        requests.get(0).onAvailable(ShadowNetwork.newInstance(2));
        // Up to 10 s are allowed for the module to be read before ActivitySetupConnectRouter is
        // started.
        Intent next = awaitNext(add, 10000);
        assertNotNull(next);
        assertEquals(ActivitySetupConnectRouter.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySetupConnectRouter.class, next).setup().get();
    }

    /** Picks the router and sends its password: the intent of the check screen. */
    Intent sendRouterCredentials() throws Exception {
        ActivitySetupConnectRouter routers = joinDeviceAp();
        ExpandableListView list = routers.findViewById(R.id.a_setup_connect_listView);
        // The router is taken as the first child of the last group in the expandable list,
        // converted to a flat position for the click.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(list.getExpandableListAdapter().getGroupCount() - 1, 0));
        list.performItemClick(null, pos, 0);
        idle();
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.et_wifi_psd);
        password.setText("router-pass");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent check = awaitNext(routers, 15000);
        assertNotNull(check);
        assertEquals(ROUTER, led.atSettings().get("WSSSID"));
        // The router name, a key ending in ,router-pass and STA mode must all have reached the
        // module before the check screen's intent appears.
        assertTrue(led.atSettings().get("WSKEY"), led.atSettings().get("WSKEY").endsWith(",router-pass"));
        assertEquals("STA", led.atSettings().get("WMODE"));
        return check;
    }

    @Test
    public void addDeviceThroughItsAccessPoint() throws Exception {
        Intent check = sendRouterCredentials();

        ActivitySetupRouterCheck checkScreen = Robolectric.buildActivity(ActivitySetupRouterCheck.class, check).setup().get();
        joinWifi(ROUTER); // the device left its AP, the phone is back on the router
        // The check is given 40 s. The intent it starts leads to the naming screen, and by then
        // the cloud already holds one binding for USER.
        Intent ok = awaitNext(checkScreen, 40000);
        assertNotNull(ok);
        assertEquals(1, cloud.boundMacs(USER).size());

        // The intent may name a subclass of ActivitySetupRouterOK, so the class is loaded from the
        // intent and narrowed with asSubclass.
        ActivitySetupRouterOK okScreen = (ActivitySetupRouterOK) Robolectric.buildActivity(Class.forName(ok.getComponent().getClassName()).asSubclass(ActivitySetupRouterOK.class), ok).setup().get();
        ((EditText) okScreen.findViewById(R.id.a_setup_ok_etName)).setText("Porch");
        okScreen.findViewById(R.id.a_setup_ok_btnFinish).performClick();
        assertTrue(await(okScreen::isFinishing, 5000));
        // the store's DeviceInfo keeps the MAC under deviceName and the name under macAddress (DeviceInfoDao)
        assertEquals("Porch", DeviceStore.getDeviceInfo(MAC, app).getMacAddress());
        String[] inCloud = new String[1];
        // The cloud's copy of the name is read back through getMyBindDevices and polled until
        // Porch arrives.
        WebServiceClient.getMyBindDevices().subscribe(l -> inCloud[0] = l.get(0).deviceName);
        assertTrue(await(() -> "Porch".equals(inCloud[0]), 5000));
    }

    /** Each way the four-stage check can fail, retried through the screen's own controls. */
    @Test
    public void routerCheckFailures() throws Exception {
        Intent check = sendRouterCredentials();
        ActivitySetupRouterCheck screen = Robolectric.buildActivity(ActivitySetupRouterCheck.class, check).setup().get();
        // While the phone still reports the AP, this status line must reach the text2 message
        // within 25 s.
        TextView status = screen.findViewById(R.id.a_setup_router_check_tvContent2);
        // the phone stays on the device's AP
        assertTrue(await(() -> status.getText().toString().equals(screen.getString(R.string.setup_router_check_text2)), 25000));

        joinWifi("OtherNet"); // the phone went to another network, not the router
        screen.findViewById(R.id.a_setup_router_check_btnTryAgain).performClick();
        View wifiSettings = screen.findViewById(R.id.a_setup_router_check_btnWiFiSetting);
        // On a network other than the router, retrying shows the Wi-Fi settings button and names
        // the router in the status.
        assertTrue(await(() -> wifiSettings.getVisibility() == View.VISIBLE, 15000));
        assertTrue(status.getText().toString().contains(ROUTER));

        // back from the Wi-Fi settings on the router, but the device is gone and the cloud refuses
        leds.close();
        cloud.close();
        joinWifi(ROUTER);
        wifiSettings.performClick();
        // The settings screen is started for a result, which is fed back as RESULT_OK so the check
        // resumes.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        // With both the device and the cloud gone, the final status contains the router password
        // and the reset button appears; 35 s are allowed for the retries.
        assertTrue(await(() -> status.getText().toString().contains("router-pass"), 35000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.a_setup_router_check_btnReset).getVisibility());
    }

    /** The reset instructions of a controller; the confirmation enables Next, which adds a device again. */
    @Test
    public void resetInstructionsPage() {
        // Type 0x25 gives a controller, so the page must carry the title_ctrl title.
        Intent intent = new Intent(app, DeviceResetActivity.class).putExtra("BaseDeviceInfo", DeviceUiFactory.createDevice(0x25, null));
        DeviceResetActivity reset = Robolectric.buildActivity(DeviceResetActivity.class, intent).setup().get();
        assertEquals(reset.getString(R.string.title_ctrl), ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        View next = reset.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled()); // Next waits for the box
        reset.findViewById(R.id.cb_sure).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        // Next leads back to AddDeviceActivity and closes the reset page.
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    /** On the device's AP with no module answering: the failure dialog leads to the how-to-solve page. */
    @Test
    public void silentModuleLeadsToHowToSolve() throws Exception {
        // The device is closed before anything starts, so nothing answers on the AP.
        leds.close();
        joinWifi(AP);
        // on its AP the phone has an address of the module's subnet (only read, never dialled)
        WifiInfo info = wifi.getConnectionInfo();
        // The address and BSSID are set on the WifiInfo that joinWifi installed, so the phone
        // looks attached to the device's AP.
        shadowOf(info).setInetAddress(InetAddress.getByName("10.10.123.5"));
        shadowOf(info).setBSSID("02:00:00:00:00:41");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // Up to 30 s are allowed for the failure AlertDialog to show.
        assertTrue(await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && ShadowAlertDialog.getLatestDialog().isShowing(), 30000));
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts ActivityHowToSolveAdd, which is built from that intent so its
        // steps can be read.
        Intent help = shadowOf(add).getNextStartedActivity();
        ActivityHowToSolveAdd page = Robolectric.buildActivity(ActivityHowToSolveAdd.class, help).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.a_howtosolve_tvSteps)).getText().toString().contains("LEDnet"));
    }
}
