/*
 * Drives FlutterBleWorker end to end against BleLight instances under Robolectric: scanning,
 * provisioning over GATT and by advertising, writes and requests, the connection limit, broadcast
 * control, firmware updates and offline detection. setUp grants the Bluetooth permissions, enables
 * the adapter, clears what AdvertisingStack recorded and starts a fresh worker, which tearDown
 * destroys. Tests feed scan results straight to the registered scan callbacks, tell the worker
 * which lights are the app's with appData, and read outcomes from discovery events, Result
 * observers, the OTA callback and the recorded advertisements. Lights answer on their own threads,
 * so each check waits with await, which keeps draining the main looper while polling.
 */
package com.welrerio.hagallbjarkan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.handler.zghb.OTACallback;
import com.welrerio.hagallbjarkan.handler.zghb.OTAException;
import com.welrerio.hagallbjarkan.handler.zghb.ProvisionException;
import com.welrerio.hagallbjarkan.handler.zghb.WifiNetworkInfo;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ADVModel;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.bean.ble.FlutterBleWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/** BLE lights through the worker the Flutter plugins drive: DisBoard, its handlers, GATT and advertising. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleLightsTest.AdvertisingStack.class)
public class BleLightsTest {
    /**
     * A 24-bit network id; the move test reads it back as three bytes.
     */
    static final int NETWORK = 0x00ABCD;

    /** The Bluetooth stack's advertiser: keeps what the app advertises and reports the start. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class AdvertisingStack extends ShadowBluetoothLeAdvertiser {
        /**
         * Static, so it collects across the whole process; setUp clears it before each test.
         */
        static final List<AdvertiseData> sent = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            sent.add(data);
            // Reports success at once, so the app's advertising never waits.
            callback.onStartSuccess(settings);
        }
    }

    /**
     * Passed to startScan as the EventBus subscriber; devices are kept in the order they were
     * reported.
     */
    public class Discovered {
        final List<BaseDevice> devices = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onDeviceDiscover(BaseDevice device) {
            devices.add(device);
        }
    }

    /**
     * Keeps an RxJava observer's last value and error; volatile because they may be set on other
     * threads while await polls them.
     */
    static class Result<T> implements Observer<T> {
        volatile T value;
        volatile Throwable error;

        public void onSubscribe(Disposable d) {
        }

        public void onNext(T t) {
            value = t;
        }

        public void onError(Throwable e) {
            error = e;
        }

        public void onComplete() {
        }
    }

    Application app;
    FlutterBleWorker worker;
    Discovered discovered = new Discovered();

    @Before
    public void setUp() {
        // Exceptions on the worker's and lights' threads are printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AdvertisingStack.sent.clear();
        worker = new FlutterBleWorker();
        worker.initWorker(app);
    }

    @After
    public void tearDown() {
        worker.destroyWorker();
    }

    /**
     * Polls every 20 ms until the condition holds or ms pass, idling the main looper each round
     * because results are posted there; a last idle and check decide the outcome.
     */
    static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    static void scan(ScanResult result) {
        // Hands the result to every callback the app registered with the LE scanner.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The app's device list as Flutter pushes it: connectable and broadcast lights, the broadcast network. */
    void appData(Long network, List<BleLight> ble, List<BleLight> broadcast) {
        FlutterAppData data = new FlutterAppData();
        List<FlutterAppData.FlutterDevice> devices = new ArrayList<>();
        // Connectable lights are listed by the MAC without colons, broadcast lights by the address
        // with colons.
        for (BleLight light : ble) devices.add(device("BLE", light.mac()));
        for (BleLight light : broadcast) devices.add(device("BROADCAST_BLUE", light.address));
        data.setDevices(devices);
        data.setBroadcastBluetoothNetwork(network);
        worker.syncData(null, data);
        worker.startWork();
    }

    static FlutterAppData.FlutterDevice device(String type, String mac) {
        FlutterAppData.FlutterDevice device = new FlutterAppData.FlutterDevice();
        device.setEntityType(type);
        device.setMac(mac);
        return device;
    }

    static FlutterBleWorker.Command command(int cmdId, byte[] data) {
        FlutterBleWorker.Command command = new FlutterBleWorker.Command();
        command.cmdId = cmdId;
        command.data = data;
        return command;
    }

    <T extends BaseDevice> T found(Class<T> type) throws InterruptedException {
        // Waits up to 3 s for a discovered device of that type and returns the first one.
        assertTrue(await(() -> discovered.devices.stream().anyMatch(type::isInstance), 3000));
        return type.cast(discovered.devices.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void scanRecognisesConnectableAndBroadcastLights() throws Exception {
        BleLight light = new BleLight("11:22:33:44:55:66", 5);
        BleLight broadcast = new BleLight("22:33:44:55:66:77", 0);
        worker.startWork();
        worker.startScan(10000, "ALL", discovered, type -> { });
        scan(light.advertising());
        scan(broadcast.broadcast(BleLight.PROVISION_NETWORK, 0x0102, 0, new byte[9]));

        ZGHBDevice zg = found(ZGHBDevice.class);
        assertEquals("112233445566", zg.getMacAddress());
        assertEquals(5, zg.getBleVersion());
        assertEquals(0x33, zg.getProductId());
        assertEquals("LEDnetWF", zg.getDeviceName());
        // Byte 16 of the manufacturer data becomes the first state byte.
        assertEquals(0x23, zg.getState()[0]);
        NonConnectHBDevice nc = found(NonConnectHBDevice.class);
        assertEquals(BleLight.PROVISION_NETWORK, nc.getNetworkId());
        assertEquals(0x0102, nc.getMeshAddress());
        assertEquals(0x0A2, nc.getProductId());
        // Each light must be reported exactly once.
        assertEquals(2, discovered.devices.size());
    }

    @Test
    public void provisionReadsNetworkInfoAndRefusesStaleInfo() throws Exception {
        BleLight light = new BleLight("11:22:33:44:55:66", 5);
        worker.startWork();
        worker.startScan(10000, "BLE", discovered, type -> { });
        scan(light.advertising());
        ZGHBDevice zg = found(ZGHBDevice.class);

        Result<WifiNetworkInfo> info = new Result<>();
        // Provisioning sends command 0x07 first, and the light's reply carries networkInfoAge.
        worker.provisionDevice(zg, null, info);
        assertTrue(await(() -> info.value != null || info.error != null, 10000));
        assertEquals("112233445566", info.value.getMAC());
        assertEquals("1.2", info.value.getLver());
        assertEquals(0x07, light.messages.get(0).getCmdId());

        // With an age of 400 s instead of 12 the same provisioning must fail with
        // ProvisionException code 1.
        light.networkInfoAge = 400;
        Result<WifiNetworkInfo> stale = new Result<>();
        worker.provisionDevice(zg, null, stale);
        assertTrue(await(() -> stale.error != null, 10000));
        assertEquals(1, ((ProvisionException) stale.error).getCode());
    }

    @Test
    public void broadcastLightMovesToAnotherNetwork() throws Exception {
        BleLight light = new BleLight("22:33:44:55:66:77", 0);
        worker.startWork();
        worker.startScan(10000, "BROADCAST_BLUE", discovered, type -> { });
        scan(light.broadcast(BleLight.PROVISION_NETWORK, 0x0102, 0, new byte[9]));
        NonConnectHBDevice nc = found(NonConnectHBDevice.class);

        Result<NonConnectHBDevice> moved = new Result<>();
        // The move order goes out as an advertisement that decodes on the light's current network.
        worker.provisionDevice(nc, Collections.singletonMap("networkId", NETWORK), moved);
        assertTrue(await(() -> !AdvertisingStack.sent.isEmpty(), 5000));
        ADVModel order = BleLight.heard(AdvertisingStack.sent.get(0), BleLight.PROVISION_NETWORK);
        assertEquals(0x0A, order.getOpCode());
        assertEquals(0x0102, order.getMacAddress());
        // The first three parameter bytes carry the new network id big-endian: 0x00ABCD gives 00,
        // AB, CD.
        assertArrayEquals(new byte[]{0x00, (byte) 0xAB, (byte) 0xCD}, java.util.Arrays.copyOf(order.getParam(), 3));

        // the light obeys: it now advertises on the new network
        scan(light.broadcast(NETWORK, 0x0102, 0, new byte[9]));
        // moved completes only once the light is heard on the new network.
        assertTrue(await(() -> moved.value != null, 5000));
        assertEquals(NETWORK, moved.value.getNetworkId());
    }

    @Test
    public void requestOnConnectedLightsFollowsTheirBleVersion() throws Exception {
        BleLight v5 = new BleLight("11:22:33:44:55:66", 5);
        BleLight v8 = new BleLight("11:22:33:44:55:77", 8);
        // Only v5 answers command 0x0A, echoing the command id and the first payload byte.
        v5.answers.put(0x0A, payload -> new byte[]{0x0A, payload[0]});
        appData(null, List.of(v5, v8), List.of());
        scan(v5.advertising());
        scan(v8.advertising());

        // 300 bytes exceed one version-5 chunk: at 178 payload bytes per chunk they need 2 chunks.
        byte[] big = new byte[300];
        new Random(1).nextBytes(big);
        for (BleLight light : List.of(v5, v8)) {
            Result<Boolean> written = new Result<>();
            worker.write("BLE", light.mac(), command(0x3B, big), written);
            assertTrue(await(() -> written.value != null, 10000));
            assertTrue(written.value);
            // The light's decoder must join the chunks back into the exact payload.
            assertArrayEquals(big, light.messages.get(0).getPayload());
        }
        // version 5: 182-byte chunks with a 4-byte header; version 8: one 6-byte-header chunk (MTU 512)
        assertEquals(2, v5.chunks.size());
        // The first chunk byte tells the framings apart: 0 for version 5, 1 for version 8.
        assertEquals(0, v5.chunks.get(0)[0]);
        assertEquals(182, v5.chunks.get(0).length);
        assertEquals(1, v8.chunks.size());
        assertEquals(1, v8.chunks.get(0)[0]);

        Result<byte[]> reply = new Result<>();
        worker.request("BLE", v5.mac(), command(0x0A, new byte[]{0x42}), reply);
        assertTrue(await(() -> reply.value != null, 10000));
        assertArrayEquals(new byte[]{0x0A, 0x42}, reply.value);
        assertEquals(2, v5.messages.size());
        // The request after the write uses the next sequence number.
        assertEquals(v5.messages.get(0).getSeq() + 1, v5.messages.get(1).getSeq());
    }

    @Test
    public void connectionsAreKeptForTheSevenLatestLights() throws Exception {
        List<BleLight> lights = new ArrayList<>();
        // Eight lights, one more than the seven connections expected to stay open, written to in
        // order.
        for (int i = 0; i < 8; i++) lights.add(new BleLight("11:22:33:44:55:6" + i, 5));
        appData(null, lights, List.of());
        for (BleLight light : lights) scan(light.advertising());
        for (BleLight light : lights) {
            Result<Boolean> written = new Result<>();
            worker.write("BLE", light.mac(), command(0x3B, new byte[]{1}), written);
            assertTrue(await(() -> written.value != null, 10000));
        }
        // The first-written light's connection is closed once the eighth is made, and the other
        // seven stay connected.
        assertTrue(await(() -> shadowOf(lights.get(0).gatt).isClosed(), 3000));
        for (BleLight light : lights.subList(1, 8)) assertTrue(shadowOf(light.gatt).isConnected());
    }

    @Test
    public void broadcastControlOfALightAndAGroup() throws Exception {
        BleLight light = new BleLight("22:33:44:55:66:77", 0);
        appData((long) NETWORK, List.of(), List.of(light));
        worker.startControlHandle();
        scan(light.broadcast(NETWORK, 0x0102, 0, new byte[9]));

        FlutterBleWorker.Command command = command(0, new byte[]{1, 2, 3});
        command.networkId = NETWORK;
        command.meshAddress = 0x0102;
        command.opcode = 0x21;
        Result<Boolean> written = new Result<>();
        worker.write("BROADCAST_BLUE", light.address, command, written);
        // The write result is set before the call returns, ahead of any advertisement.
        assertTrue(written.value);
        assertTrue(await(() -> !AdvertisingStack.sent.isEmpty(), 3000));
        ADVModel heard = BleLight.heard(AdvertisingStack.sent.get(0), NETWORK);
        assertEquals(0x21, heard.getOpCode());
        assertEquals(0x0102, heard.getMacAddress());
        assertEquals(0x0A2, heard.getProductId());
        assertArrayEquals(new byte[]{1, 2, 3}, java.util.Arrays.copyOf(heard.getParam(), 3));

        // A mesh address with the top bit set is a group: the advertisement then carries product
        // id 4095 and firmware id 15 rather than the light's own values.
        command.meshAddress = 0x80000003;
        worker.write("BROADCAST_BLUE", light.address, command, new Result<>());
        assertTrue(await(() -> AdvertisingStack.sent.size() > 1, 5000));
        // The latest advertisement is read, since earlier ones stay in the list.
        ADVModel group = BleLight.heard(AdvertisingStack.sent.get(AdvertisingStack.sent.size() - 1), NETWORK);
        assertEquals(0x80000003, group.getMacAddress());
        assertEquals(4095, group.getProductId());
        assertEquals(15, group.getFirmwareId());
    }

    /**
     * Records OTA callbacks in volatile fields and a concurrent list, as the update reports from
     * other threads.
     */
    static class Ota implements OTACallback {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile boolean complete;
        volatile RuntimeException failed;

        public void onProgress(int percent) {
            progress.add(percent);
        }

        public void onComplete() {
            complete = true;
        }

        public void onFailed(RuntimeException e) {
            failed = e;
        }
    }

    @Test
    public void firmwareUpdateSendsTheImageWithItsCrc() throws Exception {
        BleLight light = new BleLight("11:22:33:44:55:66", 5);
        appData(null, List.of(light), List.of());
        scan(light.advertising());
        byte[] image = new byte[1000];
        new Random(2).nextBytes(image);
        Ota ota = new Ota();
        worker.startOTA(light.mac(), image, ota);
        assertTrue(await(() -> ota.complete || ota.failed != null, 20000));
        assertNull(ota.failed);
        assertArrayEquals(image, light.image());
        assertTrue(light.otaCrcOk);
        // 1000 bytes in 178-byte chunks: one progress report per acknowledged chunk
        assertEquals(6, ota.progress.size());
        // Progress must rise from the fifth to the sixth and last chunk.
        assertTrue(ota.progress.get(4) < ota.progress.get(5));
    }

    @Test
    public void firmwareUpdateFailsWhenChunksStayUnacknowledged() throws Exception {
        BleLight light = new BleLight("11:22:33:44:55:66", 5);
        light.otaSilent = true;
        appData(null, List.of(light), List.of());
        scan(light.advertising());
        Ota ota = new Ota();
        // A silent light keeps and acknowledges no chunk, so the update must fail within 40 s.
        worker.startOTA(light.mac(), new byte[100], ota);
        assertTrue(await(() -> ota.failed != null, 40000));
        // Compared by equality with the STEP_TWO_FAILED instance the worker reports.
        assertEquals(OTAException.STEP_TWO_FAILED, ota.failed);
        // No chunk was acknowledged, so no progress may be reported.
        assertTrue(ota.progress.isEmpty());
    }

    @Test
    public void silentBroadcastLightGoesOfflineAtThePeriodCheck() throws Exception {
        BleLight light = new BleLight("22:33:44:55:66:77", 0);
        appData((long) NETWORK, List.of(), List.of(light));
        // One broadcast puts the light online; no more follow.
        scan(light.broadcast(NETWORK, 0x0102, 0, new byte[9]));
        assertTrue(await(() -> worker.updateDevice.getValue() != null, 3000));
        assertEquals(Status.ONLINE, worker.updateDevice.getValue().isStatus());
        // Without further broadcasts the worker's periodic check must mark the light OFFLINE
        // within 20 s.
        assertTrue(await(() -> worker.updateDevice.getValue().isStatus() == Status.OFFLINE, 20000));
    }
}
