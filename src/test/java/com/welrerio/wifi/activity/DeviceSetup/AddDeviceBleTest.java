/*
 * Drives the add-device flow over Bluetooth LE from scan to cloud binding. setUp starts the cloud
 * server, points the app at it, logs the user in and turns on the shadow Bluetooth adapter.
 * enterRouterPassword hands the app a scan result, taps the device and walks to the router screen.
 * When the app connects, GattResponder puts itself in front of the app's GATT callback, decodes
 * each write and answers with JSON notifications. The tests then check what the device was sent
 * (joinedSsid, bodyOf) and which MAC the cloud bound; JUnit makes a new instance per test, so
 * every test gets a fresh responder state.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liteWRX.wifi.R;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerDecoder;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerEncoder;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DeviceSetup.ble.ActivitySettingConnectRouterForBle;
import com.welrerio.wifi.activity.DeviceSetup.ble.ActivitySetupRouterCheckForBle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.db.FreshDb;
import config.AppConfig;
import device.discovery.BleScanManager;
import http.SessionCache;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;
import welrerio.wifi.library.net.WifiConnectorFactory;
import app.util.AppPrefs;

/**
 * Adding a device over BLE: Robolectric's Bluetooth shadows carry the scan and the GATT link, a
 * small GATT responder here plays the device (router list, credentials, cloud config, network
 * info), the stand-in cloud takes the binding.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceBleTest {
    /**
     * MAC is what the responder reports in its network info and what the cloud must end up
     * binding; ADDRESS is used both for getRemoteDevice and for notifyConnection, so the two must
     * stay equal.
     */
    static final String USER = "bea@mail.test", MAC = "020000000071", ADDRESS = "C0:00:00:00:00:71";
    /**
     * SERVICE, WRITE and NOTIFY make up the GATT table that attach builds; CCC is the standard
     * Client Characteristic Configuration descriptor that a client writes to enable notifications
     * on NOTIFY.
     */
    static final UUID SERVICE = UUID.fromString("0000FFFF-0000-1000-8000-00805F9B34FB"),
            WRITE = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB"),
            NOTIFY = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB"),
            CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    CloudStandIn cloud;
    Application app;
    /**
     * One responder per test instance; joinedSsid, wifiState and the received list persist across
     * every request within that test.
     */
    final GattResponder device = new GattResponder();

    @Before
    public void setUp() throws Exception {
        // Prints exceptions thrown on background threads, so they show up in the test output.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        FreshDb.reset();
        // Clears the cached singletons so this test creates them anew instead of reusing instances
        // built in an earlier test.
        ReflectionHelpers.setStaticField(WifiConnectorFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(BleScanManager.class, "instance", null);
        cloud = new CloudStandIn(0, "127.0.0.1:1883", new DeviceRelay());
        cloud.start();
        // Set before the login at the end of setUp, so the login request goes to the server
        // started above.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        SessionCache.getInstance().reset();
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        ConnectionManager.createConnectionManager(null);
        app = RuntimeEnvironment.getApplication();
        // Grants both the location and the Bluetooth scan/connect permissions, so the checks pass
        // whichever ones the app asks for at the running API level.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The adapter must be enabled before the add screen opens, or scanning cannot start.
        shadowOf(adapter()).setEnabled(true);
        // Any Wi-Fi scan the screens make returns an empty list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        // Login completes asynchronously; setUp waits up to 5 s for the flag and fails if it never
        // turns true.
        assertTrue(AddDeviceApTest.await(() -> AppPrefs.getInstance().isUserLoggedIn(), 5000));
    }

    @After
    public void tearDown() throws Exception {
        // FreshDb is reset both before and after each test, so no stored device or preference
        // carries over to the next test.
        FreshDb.reset(); // later tests open their own application's database and preferences
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        // The API property is cleared before the server closes, so nothing later resolves to a
        // closed server.
        cloud.close();
    }

    BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The device's advertisement: its name and the module's manufacturer data (state 0, BLE version 5, type 0x25). */
    static byte[] advertisement() {
        byte[] name = "LEDnetWF0071".getBytes(StandardCharsets.US_ASCII);
        byte[] data = {0, 0x5A, 0x54, 5, 0x02, 0, 0, 0, 0, 0x71, 0, 0x25, 8, 7, 0, 0};
        // Each AD structure is [length, type, bytes], and the length counts the type byte. Traced:
        // the 12-byte name gives record[0]=13 and type 0x09 (Complete Local Name); the 16 data
        // bytes give record[14]=17 and type 0xFF (Manufacturer Specific Data); the total is
        // 2+12+2+16=32 bytes, which ScanRecord.parseFromBytes reads back.
        byte[] record = new byte[2 + name.length + 2 + data.length];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        record[2 + name.length] = (byte) (data.length + 1);
        record[3 + name.length] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 4 + name.length, data.length);
        return record;
    }

    /**
     * The module's GATT side: reassembles the messages written to FF01 and answers each request on
     * FF02 with the JSON reply of its command id.
     */
    class GattResponder extends BluetoothGattCallback {
        final Gson gson = new Gson();
        /**
         * The decoder keeps state between writes, so one message can span several writes;
         * getTransport returns null until the message is complete.
         */
        final LowerTransportLayerDecoder decoder = new LowerTransportLayerDecoder();
        /**
         * Writes are recorded from the GATT callback while bodyOf reads from the test thread,
         * hence the synchronized list.
         */
        final List<UpperTransportLayer> received = Collections.synchronizedList(new ArrayList<>());
        /**
         * The app's own callback, captured in attach; every event is passed on to it.
         */
        BluetoothGattCallback app;
        BluetoothGattCharacteristic notify;
        /**
         * volatile because it is written in reply on the callback thread and read by the test's
         * assertions.
         */
        volatile String joinedSsid;
        /** Wi-Fi state once credentials came: 4 joined, 8 wrong password (told once); 2 (connecting) before. */
        volatile int wifiState = 2;

        void attach(BluetoothGatt gatt) {
            // The whole service table is built and registered before the connection is announced,
            // so that service discovery finds it.
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            // Without this, the app's request to enable notifications on NOTIFY would not take
            // effect, and it would get no replies.
            shadow.allowCharacteristicNotification(notify);
            // Swaps itself in as the callback while keeping the app's, so every GATT event goes
            // through the responder first.
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            // Posted to the main looper rather than called inline, so the connection event arrives
            // after the interceptor returns, once the looper runs.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        }

        /**
         * Maps a command id to its reply payload; null means the device stays silent.
         */
        Object reply(int cmdId, String body) {
            switch (cmdId) {
                case 1: // router list
                    // The second network is the device's own access point; the router screen is
                    // expected to drop it.
                    return List.of(Map.of("s", "HomeNet", "a", 3, "r", -45, "b", "0a:00:00:00:00:01"), Map.of("s", "LEDnet0099", "a", 0, "r", -40, "b", "02:00:00:00:00:99"));
                case 4: // router credentials
                    JsonObject p = JsonParser.parseString(body).getAsJsonObject();
                    // joinedSsid is set only when the password matches and is never cleared, so
                    // once a test has joined, a later wrong password would still yield state 4.
                    if ("router-pass".equals(p.get("pwd").getAsString())) joinedSsid = p.get("ssid").getAsString();
                    wifiState = joinedSsid != null ? 4 : 8;
                    return Map.of("state", 2);
                case 3: // Wi-Fi state; the app polls it without waiting for the credentials' reply
                    int state = wifiState;
                    // State 8 is reported once and then falls back to 2. Traced: wrong password →
                    // wifiState 8 → first poll returns 8 and resets it to 2 → later polls return 2
                    // until new credentials arrive.
                    if (state == 8) wifiState = 2;
                    return Map.of("state", state);
                case 5: // cloud config
                    return "ok";
                case 7: // network info: LAN and WAN codes 0 once on the router
                    // 1 before joining and 0 after, for both LAN and WAN, which is what lets the
                    // check screen finish.
                    int code = joinedSsid != null ? 0 : 1;
                    return Map.of("MAC", MAC, "MID", "AK001-ZJ21410", "MACID", "4D3C2B1A", "lver", "", "LANcode", code, "WANcode", code, "time", 1);
                default:
                    return null;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The decoder sees each chunk as it arrives, whatever the write status.
            UpperTransportLayer message = decoder.getTransport(c.getValue());
            // The write completion is passed on before any reply, so the app sees its write
            // acknowledged before the reply's notifications arrive.
            app.onCharacteristicWrite(gatt, c, status);
            if (message == null) return;
            received.add(message);
            Object payload = reply(message.getCmdId(), new String(message.getPayload(), StandardCharsets.UTF_8));
            if (payload == null) return;
            // The reply is wrapped as a JSON object with code 0 and the payload; for command 5 the
            // payload is the string "ok".
            byte[] json = gson.toJson(Map.of("code", 0, "payload", payload)).getBytes(StandardCharsets.UTF_8);
            // The reply echoes the request's seq and command id so the app can match it, and is
            // split into chunks that go out as notifications on NOTIFY one after another,
            // synchronously within this write callback.
            for (byte[] chunk : LowerTransportLayerEncoder.generator(UpperTransportLayer.createUpper(false, false, message.getSeq(), (byte) message.getCmdId(), json), 200)) {
                notify.setValue(chunk);
                app.onCharacteristicChanged(gatt, notify);
            }
        }

        /**
         * Returns the UTF-8 body of the first received message with this command id, or null if
         * the app never sent one.
         */
        String bodyOf(int cmdId) {
            // Iterating a synchronized list needs the list's own lock, even though add is already
            // synchronized.
            synchronized (received) {
                for (UpperTransportLayer m : received) if (m.getCmdId() == cmdId) return new String(m.getPayload(), StandardCharsets.UTF_8);
            }
            return null;
        }

        /**
         * This and the callbacks below only pass events through, so the app's connection,
         * discovery, descriptor and MTU handling run unchanged.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }

    /** Scans, picks the device, opens the router list it sends and enters a password for HomeNet. */
    ActivitySettingConnectRouterForBle enterRouterPassword(String password) throws Exception {
        BluetoothDevice ble = adapter().getRemoteDevice(ADDRESS);
        // Installed before the add screen opens, so the app's GATT connection to this address runs
        // attach.
        shadowOf(ble).setGattConnectionInterceptor(device::attach);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ListView list = add.findViewById(R.id.a_setup_add_listView);
        // Waits until the app has registered its scan callbacks; the result is not asserted, so a
        // scan that never starts fails at the list check below.
        AddDeviceApTest.await(() -> !shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000);
        for (ScanCallback scan : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            // The same result goes to every registered callback, with an RSSI of -50.
            scan.onScanResult(1, new ScanResult(ble, ScanRecord.parseFromBytes(advertisement()), -50, 0));
        }
        assertTrue(AddDeviceApTest.await(() -> list.getAdapter().getCount() == 1, 5000));
        // Tapping the device makes the app connect over GATT and, if the flow works, start the
        // router screen within 10 s.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent routers = AddDeviceApTest.awaitNext(add, 10000);
        assertNotNull(routers);
        assertEquals(ActivitySettingConnectRouterForBle.class.getName(), routers.getComponent().getClassName());

        // the router list comes from the device; its own AP is left out
        ActivitySettingConnectRouterForBle routerScreen = Robolectric.buildActivity(ActivitySettingConnectRouterForBle.class, routers).setup().get();
        ExpandableListView routerList = routerScreen.findViewById(R.id.a_setup_connect_listView);
        // The last group should hold exactly one network: HomeNet is left, and the device's own
        // access point has been filtered out.
        assertTrue(AddDeviceApTest.await(() -> routerList.getExpandableListAdapter().getChildrenCount(routerList.getExpandableListAdapter().getGroupCount() - 1) == 1, 10000));
        // Converts (last group, first child) into the flat list position that performItemClick
        // expects.
        int pos = routerList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(routerList.getExpandableListAdapter().getGroupCount() - 1, 0));
        routerList.performItemClick(null, pos, 0);
        // Runs the main looper so that the password dialog opened by the click exists before it is
        // looked up.
        AddDeviceApTest.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_wifi_psd)).setText(password);
        // Confirming sends the credentials, command 4, to the responder.
        AddDeviceApTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        return routerScreen;
    }

    @Test
    public void addDeviceOverBle() throws Exception {
        ActivitySettingConnectRouterForBle routerScreen = enterRouterPassword("router-pass");
        // Waits up to 15 s for the check screen, which the app opens once the device reports state
        // 4.
        Intent check = AddDeviceApTest.awaitNext(routerScreen, 15000);
        assertNotNull(check);
        assertEquals("HomeNet", device.joinedSsid);
        // The cloud config (command 5) must contain a "port" field; passing the body as the
        // message shows it if the check fails.
        assertTrue(device.bodyOf(5), device.bodyOf(5).contains("\"port\""));

        // the check screen polls the network info until the device is on the router and the cloud
        ActivitySetupRouterCheckForBle checkScreen = Robolectric.buildActivity(ActivitySetupRouterCheckForBle.class, check).setup().get();
        // The check screen polls the network info; the device reports codes of 0 only after
        // joining, so success can take up to 25 s.
        Intent ok = AddDeviceApTest.awaitNext(checkScreen, 25000);
        assertNotNull(ok);
        assertEquals(ActivitySetupRouterOK.class.getName(), ok.getComponent().getClassName());
        // The cloud has bound exactly this device's MAC to the user.
        assertEquals(List.of(MAC), cloud.boundMacs(USER));
    }

    @Test
    public void wrongRouterPasswordAsksAgain() throws Exception {
        ActivitySettingConnectRouterForBle routerScreen = enterRouterPassword("wrong-pass");
        // the device answers state 8: the password error shows, and its OK asks for the password again
        assertTrue(AddDeviceApTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && routerScreen.getString(R.string.str_password_error)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 15000));
        AddDeviceApTest.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_wifi_psd)).setText("router-pass");
        AddDeviceApTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(AddDeviceApTest.awaitNext(routerScreen, 15000));
        // The retry led to the next screen, and the device joined HomeNet.
        assertEquals("HomeNet", device.joinedSsid);
    }
}
