/*
 * Runs the app against a local mosquitto broker, a cloud that shares a DeviceRelay with an MQTT
 * device side, and an LED device the relay maps the MAC to, then drives Flutter pages through the
 * channel helpers of FlutterPagesTest (call, result, listen). setUp keeps a fixed order: broker
 * first, because the cloud and the MQTT device side connect to it; then login, binding the module,
 * creating the ConnectionManager, and waiting until the device shows as reachable only remotely.
 * Each test then checks what the device or the page received. tearDown closes everything and
 * clears the web API property and session cache, so the next test starts fresh.
 */
package com.welrerio.wifi.flutter;

import static com.welrerio.wifi.flutter.FlutterPagesTest.call;
import static com.welrerio.wifi.flutter.FlutterPagesTest.listen;
import static com.welrerio.wifi.flutter.FlutterPagesTest.map;
import static com.welrerio.wifi.flutter.FlutterPagesTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.light.ServerUrls;
import app.mqtt2.MqttControl;
import app.scene.WebServiceClient;
import app.service.ServiceManager;
import app.util.AppPrefs;
import config.AppConfig;
import http.SessionCache;
import io.flutter.embedding.android.FlutterActivity;
import standin.LedDeviceStandIn;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import standin.cloud.MqttDeviceStandIn;
import utils.PasswordEncoder;

/**
 * Flutter pages that reach a device bound to the cloud account and online only remotely: commands
 * over MQTT (mosquitto on mqtt.testPort, default 18830; stand-in cloud and its MQTT device side)
 * and the remote OTA page's config and MQTT updates.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterRemoteTest {
    /**
     * The port comes from the mqtt.testPort system property, so a run can move off a busy port;
     * startBroker fails rather than share a port that is already open.
     */
    private static final int PORT = Integer.getInteger("mqtt.testPort", 18830);
    /**
     * The same MAC goes to the LED device, the relay, the bound module and every lookup; all must
     * agree for cloud commands to reach the device.
     */
    private static final String MAC = "0200000000B1";
    /** Module sub-version 4, version 11: a remote device that takes firmware updates over MQTT. */
    private static final String MODULE = "AK001-ZJ21411";

    /**
     * The mosquitto process this test started, or null when none is running; stopBroker relies on
     * that null.
     */
    private Process broker;
    private LedDeviceStandIn leds;
    private CloudStandIn cloud;
    private MqttDeviceStandIn cloudDevices;
    private ConnectionManager manager;
    /**
     * Each test sets this, and tearDown closes it before the manager shuts down.
     */
    private ActivityController<? extends FlutterActivity> page;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        app.db.FreshDb.reset();
        // The broker must be listening before the cloud and the MQTT device side start, since both
        // are given its address.
        startBroker();
        leds = new LedDeviceStandIn("127.0.0.1", 0);
        // The relay below registers the same address and port, which is how a command arriving
        // over MQTT ends up at this device.
        leds.addDevice("127.0.0.43", 15577, MAC, MODULE, 0x25, 7);
        leds.start();
        DeviceRelay relay = new DeviceRelay();
        relay.register(MAC, "127.0.0.43", 15577);
        cloud = new CloudStandIn(0, "127.0.0.1:" + PORT, relay);
        cloud.start();
        cloud.addAccount("remote@test.local", PasswordEncoder.encode("pw"));
        // Firmware AK001_9 is newer than the bound module's AK001_5, so the info screen offers an
        // update, and the OTA route is expected to contain AK001_9.
        cloud.addFirmware(MODULE, "AK001_9", 9, 7, "new firmware");
        cloudDevices = new MqttDeviceStandIn("tcp://127.0.0.1:" + PORT, relay, null);
        cloudDevices.start();
        // Points the app's web API at the local cloud until tearDown clears the property.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        // Drops any session a previous test left behind, so the login below is the only one in
        // use.
        SessionCache.getInstance().reset();

        // The login callback runs asynchronously and stores either true or the
        // RequestErrorException, so the wait ends on either outcome.
        AtomicReference<Object> login = new AtomicReference<>();
        App.getInstance().login("remote@test.local", PasswordEncoder.encode("pw"), new App.LoginCallback() {
            @Override
            public void onSuccess() {
                login.set(true);
            }

            @Override
            public void onError(RequestErrorException error) {
                login.set(error);
            }
        });
        await("login", () -> login.get() != null);
        SOModuleItem module = new SOModuleItem();
        module.macAddress = MAC;
        module.moduleID = MODULE;
        // This firmware version is older than the one added to the cloud above, which is what the
        // OTA test needs.
        module.firmwareVer = "AK001_5";
        module.deviceType = 0x25;
        module.deviceName = "remote";
        AtomicReference<Boolean> bound = new AtomicReference<>();
        // bound receives the service's answer, or false on error, so the wait ends in both cases.
        WebServiceClient.bindModule(module, null, "SetUp").subscribe(bound::set, e -> bound.set(false));
        await("bind", () -> bound.get() != null);
        // Built from the login response kept in AppPrefs after the login above.
        ConnectionManager.createConnectionManager(AppPrefs.getInstance().getLoginResponse());
        manager = ConnectionManager.getCurrent();
        // The remote device list is reloaded only after the MqttControl service is active.
        await("MQTT session subscribed", () -> ServiceManager.getInstance().getService(MqttControl.class).isActive());
        manager.reLoadRemoteDeciceList();
        // OnLineRemoteOnly means the device is listed through the cloud only, so the tests'
        // commands have to travel over MQTT.
        await("device remote online", () -> manager.findDeviceInfoByMacAddress(MAC) != null
                && manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly);
    }

    @After
    public void tearDown() {
        // Each step is guarded by a null check because setUp can fail part way, leaving later
        // fields unset.
        if (page != null) page.pause().stop().destroy();
        if (manager != null) {
            manager.destroyMqtt();
            manager.Close();
            manager.release();
        }
        if (cloudDevices != null) cloudDevices.close();
        if (cloud != null) cloud.close();
        if (leds != null) leds.close();
        stopBroker();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        // Runs main-looper tasks posted during shutdown, so none of them carries over into the
        // next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushCommandToRemoteDeviceOverMqtt() throws Exception {
        // the state query sent when the device was listed has had its reply
        await("listed state", () -> manager.findDeviceInfoByMacAddress(MAC).getDeviceState() != null);
        // The listing query was also sent to the device, so clearing first makes the command
        // awaited below the pushed one.
        leds.device(MAC).clearReceived();
        page = Robolectric.buildActivity(ZGFlutterActivity.class, new Intent()).setup();
        // The listener is attached before the push so no response can arrive unseen.
        List<Map<?, ?>> responses = listen(page.get(), "NativeDeviceControlCallbackApi.onReceiveDeviceResponse");
        Map<?, ?> r = result(page.get(), "FlutterDeviceControlApi.pushCommand", map("controlId", MAC, "exeType", "DEVICE",
                "isImmediately", true, "cmd", map("hex", "818a8b96", "responseCount", 14L)));
        // A resultCode of 0 only means the command was accepted; whether the device received it is
        // checked on the next line.
        assertEquals(0L, ((Number) r.get("resultCode")).longValue());
        // Waits up to 5 seconds for a command whose first byte is 0x81, the first byte of the
        // pushed hex.
        assertNotNull(leds.device(MAC).awaitCommand(c -> (c[0] & 0xFF) == 0x81, 5000));
        // every reply of the device reaches Dart; the page picks the one answering its query
        await("device response", () -> responses.stream().anyMatch(FlutterRemoteTest::answersQuery));
        Map<?, ?> reply = responses.stream().filter(FlutterRemoteTest::answersQuery).findFirst().get();
        assertEquals(MAC, reply.get("devId"));
        // The channel reported with the reply shows it came back over MQTT rather than the LAN.
        assertEquals("MQTT", reply.get("communicationChannel"));
    }

    /** The device info screen offers the update and opens the remote OTA page; the page's config, MQTT progress and result. */
    @Test
    public void remoteOtaPageFromDeviceInfo() throws Exception {
        BaseDeviceInfo device = manager.findDeviceInfoByMacAddress(MAC);
        ActivityController<DeviceInfoActivity> infoScreen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(App.getInstance(), DeviceInfoActivity.class).putExtra("BaseDeviceInfo", device)).setup();
        DeviceInfoActivity info = infoScreen.get();
        // The tv_new view becomes visible once the info screen knows of the newer cloud firmware.
        await("update offered", () -> info.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE);
        // the press opens the page once the module's details have loaded too
        await("update page", () -> {
            info.findViewById(R.id.ll_update).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // peekNextStartedActivityForResult does not consume the intent, so the get call below
            // still returns it.
            return shadowOf(info).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult opened = shadowOf(info).getNextStartedActivityForResult();
        // The info screen starts the page for a result with request code 99; the same intent is
        // handed back through receiveResult further down.
        assertEquals(99, opened.requestCode);
        page = Robolectric.buildActivity(ZGFlutterOtaActivity.class, opened.intent).setup();
        // The route must be the remote OTA route with a params query that carries the target
        // firmware AK001_9.
        assertTrue(page.get().getInitialRoute(), page.get().getInitialRoute().startsWith(FlutterUtil.ROUTE_REMOTE_OTA + "?params=")
                && page.get().getInitialRoute().contains("AK001_9"));

        Map<?, ?> config = result(page.get(), "RemoteOtaApi.getAppConfig", null);
        // The page's config must carry the app's current base URL and auth token.
        assertEquals(ServerUrls.baseUrl, config.get("baseUrl"));
        assertEquals(AppPrefs.getInstance().getAuthToken(), config.get("token"));

        // the cloud reports the device's update progress on its topic
        List<Map<?, ?>> updates = listen(page.get(), "FlutterRemoteOtaApi.onMQTTDataUpdate");
        // A separate client publishes as the cloud would, on the device's topic.
        MqttClient cloudSide = new MqttClient("tcp://127.0.0.1:" + PORT, "ota-cloud", new MemoryPersistence());
        cloudSide.connect();
        // The topic is built as userUniID/deviceId/mh-device; the page only receives messages
        // published on it.
        String topic = AppPrefs.getInstance().getLoginResponse().userUniID + "/" + device.getDeviceInfo().getDeviceId() + "/mh-device";
        Thread.sleep(300);
        // The body is itself a JSON string, escaped inside the outer message.
        cloudSide.publish(topic, "{\"type\":\"device.ota\",\"body\":\"{\\\"progress\\\":40}\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        // This device.status message should not reach onMQTTDataUpdate; the size check below
        // depends on it being ignored.
        cloudSide.publish(topic, "{\"type\":\"device.status\",\"body\":\"{}\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        await("OTA update", () -> !updates.isEmpty());
        // The pause and idle give the status message time to be forwarded, so counting exactly one
        // update shows it was filtered out.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        cloudSide.disconnect();
        cloudSide.close();
        assertEquals(1, updates.size());
        // The inner body arrives unescaped, just as it was embedded.
        assertEquals("{\"progress\":40}", updates.get(0).get("body"));

        call(page.get(), "RemoteOtaApi.popToNativeWithResult", map("data", "done"));
        assertTrue(page.get().isFinishing());
        // popToNativeWithResult finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        // Hands the page's result to the info screen the way the activity framework would.
        shadowOf(info).receiveResult(opened.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!info.isFinishing());
        infoScreen.pause().stop().destroy();
    }

    /**
     * A reply answers the query when its responseData hex starts with 81, in either case; the
     * device's other replies are ignored.
     */
    private static boolean answersQuery(Map<?, ?> response) {
        return ((String) ((Map<?, ?>) response.get("responseData")).get("hex")).toLowerCase().startsWith("81");
    }

    /**
     * Waits up to 15 seconds; StartAppRun.await returns false on a timeout, which fails the test
     * with the given label.
     */
    private static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        if (!StartAppRun.await(done, 15000)) fail("timed out waiting for " + what);
    }

    private void startBroker() throws Exception {
        // The test refuses a port that is already open, so it never talks to a broker it did not
        // start.
        if (listening()) fail("port " + PORT + " is already in use; free it or set -Dmqtt.testPort");
        try {
            // The output is discarded so the broker cannot block on a full, unread pipe.
            broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            fail("mosquitto not found (apt-get install -y mosquitto): " + e.getMessage());
        }
        // Polls every 50 ms for up to 5 seconds, and fails early if the process has already
        // exited.
        long end = System.currentTimeMillis() + 5000;
        while (!listening()) {
            if (!broker.isAlive() || System.currentTimeMillis() > end) fail("mosquitto did not start on 127.0.0.1:" + PORT);
            Thread.sleep(50);
        }
    }

    private void stopBroker() {
        if (broker == null) return;
        broker.destroy();
        try {
            // destroy asks the broker to stop; if it is still alive after 3 seconds, it is killed
            // forcibly.
            if (!broker.waitFor(3, TimeUnit.SECONDS)) broker.destroyForcibly().waitFor(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // Setting the field to null makes a second call do nothing.
        broker = null;
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
