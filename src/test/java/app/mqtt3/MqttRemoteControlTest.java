/*
 * Runs the app's MQTT remote-control path end to end on one machine. setUp starts a mosquitto
 * process on PORT, a LedDeviceStandIn serving one device, a CloudStandIn account whose MQTT server
 * is that broker, and an MqttDeviceStandIn that carries commands from the broker to the device. It
 * then logs in, binds the device to the account and builds the ConnectionManager, waiting for each
 * step through await. Replies come on background threads, and main-looper callbacks run only when
 * await idles the looper. tearDown stops every part and clears the shared property and session, so
 * the next test can reuse them.
 */
package app.mqtt3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.device.query.CommandBuilder;
import app.mqtt2.MqttControl;
import app.mqtt2.MqttControlUseCase;
import app.scene.WebServiceClient;
import app.service.ServiceManager;
import app.util.AppPrefs;
import config.AppConfig;
import http.SessionCache;
import standin.LedDeviceStandIn;
import standin.LedState;
import standin.StandInDevice;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import standin.cloud.MqttDeviceStandIn;
import utils.PasswordEncoder;

/**
 * Remote control over MQTT through the chain ConnectionManager.initMqtt builds, against a real
 * mosquitto broker (started here on system property mqtt.testPort, default 18830), the stand-in
 * cloud (login, mqtt/info, device list) and the stand-in device side of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttRemoteControlTest {
    /**
     * Can be overridden with -Dmqtt.testPort; startBroker refuses to start if anything already
     * listens on this port.
     */
    private static final int PORT = Integer.getInteger("mqtt.testPort", 18830);
    /**
     * The same address is used for the device server, the relay, the bound module and the MQTT
     * commands, so all of them must agree.
     */
    private static final String MAC = "0200000000A1";
    private static final String USER = "mqtt@test.local";

    /**
     * Null whenever no broker is running; startBroker sets it and stopBroker clears it.
     */
    private Process broker;
    private LedDeviceStandIn leds;
    private CloudStandIn cloud;
    private MqttDeviceStandIn cloudDevices;
    private ConnectionManager manager;

    @Before
    public void setUp() throws Exception {
        startBroker();
        leds = new LedDeviceStandIn("127.0.0.1", 0);
        // The device listens on its own loopback address and port, the same pair the relay below
        // is given.
        leds.addDevice("127.0.0.42", 15577, MAC, "AK001-ZJ2101", 0x25, 7);
        leds.start();
        // This relay, handed to MqttDeviceStandIn, is the only path from MQTT to the device.
        DeviceRelay relay = new DeviceRelay();
        relay.register(MAC, "127.0.0.42", 15577);
        // the cloud's own relay does not reach the device: its state can only come over MQTT
        cloud = new CloudStandIn(0, "127.0.0.1:" + PORT, new DeviceRelay());
        cloud.start();
        cloud.addAccount(USER, PasswordEncoder.encode("pw"));
        cloudDevices = new MqttDeviceStandIn("tcp://127.0.0.1:" + PORT, relay, null);
        cloudDevices.start();
        // Set before the login below, so the app's requests go to the cloud server; tearDown
        // clears it again.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        // Drops any session cached by an earlier test.
        SessionCache.getInstance().reset();

        // Holds true on success or the error itself, so the assertEquals below prints the error
        // when login fails.
        AtomicReference<Object> login = new AtomicReference<>();
        App.getInstance().login(USER, PasswordEncoder.encode("pw"), new App.LoginCallback() {
            @Override
            public void onSuccess() {
                login.set(true);
            }

            @Override
            public void onError(RequestErrorException error) {
                login.set(error);
            }
        });
        await("login", () -> login.get() != null, 10000);
        assertEquals(true, login.get());

        SOModuleItem module = new SOModuleItem();
        module.macAddress = MAC;
        module.moduleID = "AK001-ZJ2101";
        module.deviceType = 0x25;
        module.deviceName = "remote";
        AtomicReference<Boolean> bound = new AtomicReference<>();
        // A failed bind stores false; the wait below only needs the call to finish either way.
        WebServiceClient.bindModule(module, null, "SetUp").subscribe(bound::set, e -> bound.set(false));
        await("bind", () -> bound.get() != null, 10000);

        // Created only once login and bind have both finished, from the login response kept in
        // AppPrefs.
        ConnectionManager.createConnectionManager(AppPrefs.getInstance().getLoginResponse());
        manager = ConnectionManager.getCurrent();
        // MQTT connects and subscribes in the background; tests must not publish before the
        // control service is active.
        await("MQTT session subscribed", () -> control().isActive(), 15000);
    }

    @After
    public void tearDown() {
        // Every part is null-checked because setUp may have failed before creating it.
        if (manager != null) {
            manager.destroyMqtt();
            manager.Close();
            manager.release();
        }
        if (cloudDevices != null) cloudDevices.close();
        if (cloud != null) cloud.close();
        if (leds != null) leds.close();
        // The broker stops after the clients that connect to it.
        stopBroker();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        // Runs anything the teardown posted to the main looper, so it does not spill into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login info comes from the cloud; after the broker restarts the session is live again. */
    @Test
    public void connectsWithFetchedLoginInfoAndReconnectsAfterBrokerRestart() throws Exception {
        // The server must be the broker address handed to CloudStandIn, which shows the client
        // took its login info from the cloud.
        MqttClientProxy client = manager.getMqttClient();
        assertEquals("127.0.0.1:" + PORT, client.getLoginInfo().getMqttServer());
        assertTrue(client.isClientConnected());

        stopBroker();
        // Waits for both the client and the control service to notice the loss, so the active
        // state awaited later comes from a new session.
        await("disconnect seen", () -> !client.isClientConnected() && !control().isActive(), 10000);
        // Can reuse the port because stopBroker waited for the old process to exit.
        startBroker();
        await("reconnected and resubscribed", () -> control().isActive(), 15000);
        assertTrue(manager.isMqttControlEnable());
    }

    /** A state query sent over MQTT reaches the device; its device.response comes back as hex. */
    @Test
    public void commandOverMqttReturnsDeviceResponse() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Either the hex reply or the error ends up in reply, and the assertion below prints
        // whichever came.
        WebServiceClient.sendRequestCommandObservable(MAC, CommandBuilder.buildSyncCommand(), 14)
                .subscribe(reply::set, reply::set);
        await("device.response", () -> reply.get() != null, 10000);

        assertTrue(String.valueOf(reply.get()), reply.get() instanceof String);
        String hex = (String) reply.get();
        // 28 hex digits are 14 bytes. A leading "81" means the first byte is 0x81, the same first
        // byte the device is then checked to have received.
        assertEquals(28, hex.length());
        assertTrue(hex, hex.toLowerCase().startsWith("81"));
        StandInDevice device = leds.device(MAC);
        assertNotNull(device.awaitCommand(c -> (c[0] & 0xFF) == 0x81, 1000));
    }

    /** device.status {online:false} from the cloud turns the listed device remote-offline. */
    @Test
    public void deviceStatusUpdatesRemoteOnlineState() throws Exception {
        listDeviceAndAwaitItsMqttState();
        // With the device server closed nothing can answer, so only the published status can
        // change the remote state.
        leds.close();
        // Published to the topic UUID from the client's own login info.
        cloudDevices.publishStatus(manager.getMqttClient().getLoginInfo().getTopicUuid(), MAC);
        await("device remote offline", () -> manager.findDeviceInfoByMacAddress(MAC).getRemoteStatus()
                == BaseDeviceInfo.ConnectionStatusRemote.RemoteOffLine, 10000);
    }

    /**
     * Listing a remote device queries its state over MQTT: on, in magenta, it is listed on and in
     * magenta. refreshDevicesState asks again over MQTT.
     */
    @Test
    public void remoteDeviceStateArrivesOverMqtt() throws Exception {
        LedState light = leds.device(MAC).state();
        // The three fields are set under the LedState's lock, so a reader holding that lock sees
        // them change together.
        synchronized (light) {
            light.power = LedState.POWER_ON;
            light.red = 255;
            light.blue = 255;
        }
        listDeviceAndAwaitItsMqttState();
        BaseDeviceInfo device = manager.findDeviceInfoByMacAddress(MAC);
        assertTrue(device.isStateOn());
        // Red 255 and blue 255 with no green make Color.MAGENTA, 0xFFFF00FF.
        assertEquals(Color.MAGENTA, device.getRgbColor());
        assertTrue(manager.isMqttControlEnable());
        // Clearing the received commands and the stored state means the checks below see only what
        // refreshDevicesState caused.
        leds.device(MAC).clearReceived();
        device.setDeviceState(null);

        manager.refreshDevicesState(Collections.singletonList(MAC));
        await("state from refreshDevicesState", () -> device.getDeviceState() != null, 10000);
        assertNotNull(leds.device(MAC).awaitCommand(c -> (c[0] & 0xFF) == 0x81, 1000));
    }

    /** A command whose reply never comes ends in onTimeOut, never in onReceiveFinish. */
    @Test
    public void missingReplyEndsInTimeout() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        MqttControlUseCase control = (MqttControlUseCase) control();
        // No device has this address, so no reply can ever pass the filter.
        boolean published = control.publishWithTimeout(
                Collections.singletonList(new MqttCommand("0200000000FF", "818a8b96")), 2000L,
                new MqttControl.ResponseCallback() {
                    @Override
                    public boolean filter(MqttDeviceResponse response) {
                        return "0200000000FF".equalsIgnoreCase(response.getDeviceMac());
                    }

                    @Override
                    public void onReceiveFinish() {
                        outcome.set("reply");
                    }

                    @Override
                    public void onTimeOut() {
                        outcome.set("timeout");
                    }
                });
        assertTrue(published);
        // Gives the background publish real time to go out; under Robolectric's paused looper this
        // does not move the main looper's clock.
        Thread.sleep(1000);
        // 1999 ms of looper time is one short of the 2000 ms timeout, so neither callback has run
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(null, outcome.get());
        // 10 ms more brings the clock to 2009 ms, past the timeout, and onTimeOut runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("timeout", outcome.get());
    }

    /** Loads the cloud list; MqttDevicesHosting then queries the listed device over MQTT. */
    private void listDeviceAndAwaitItsMqttState() throws InterruptedException {
        manager.reLoadRemoteDeciceList();
        await("device listed", () -> manager.findDeviceInfoByMacAddress(MAC) != null, 10000);
        // Any command counts here: only that a query reached the device over MQTT is checked.
        assertNotNull(leds.device(MAC).awaitCommand(c -> true, 5000));
        BaseDeviceInfo device = manager.findDeviceInfoByMacAddress(MAC);
        // The wait compares references, so it ends once a new state object is set, even if its
        // values equal the old ones.
        Object before = device.getDeviceState();
        await("state reply over MQTT", () -> device.getDeviceState() != before
                && device.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine, 10000);
    }

    private static MqttControl control() {
        return ServiceManager.getInstance().getService(MqttControl.class);
    }

    /**
     * Checks the condition first, so one that is already true returns at once. Otherwise it idles
     * the main looper and sleeps 20 ms between checks, so main-thread callbacks can run, and fails
     * with the given name once ms have passed.
     */
    private static void await(String what, BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void startBroker() throws Exception {
        // Fails early when the port is taken, since the test would otherwise talk to whatever
        // already listens there.
        if (listening()) {
            fail("port " + PORT + " is already in use; free it or set -Dmqtt.testPort");
        }
        try {
            // Output is merged and discarded, so an unread pipe cannot fill up and stall the
            // broker.
            broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            fail("mosquitto not found (apt-get install -y mosquitto): " + e.getMessage());
        }
        // Polls the port every 50 ms for up to 5 s. If the process dies or time runs out, the
        // broker is stopped first, so no stray process outlives the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!listening()) {
            if (!broker.isAlive() || System.currentTimeMillis() > end) {
                stopBroker();
                fail("mosquitto did not start on 127.0.0.1:" + PORT);
            }
            Thread.sleep(50);
        }
    }

    private void stopBroker() {
        // Returns at once when no broker runs, for instance when startBroker failed before setting
        // it.
        if (broker == null) return;
        broker.destroy();
        try {
            // The broker gets 3 s to exit after destroy; otherwise it is killed forcibly, with up
            // to 3 s more to end.
            if (!broker.waitFor(3, TimeUnit.SECONDS)) {
                broker.destroyForcibly().waitFor(3, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        broker = null;
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            // A 200 ms connect attempt; any IOException, refused or timed out, counts as nothing
            // listening.
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
