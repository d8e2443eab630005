/*
 * Drives ConnectionManager against LedDeviceStandIn's default devices at loopback addresses under
 * Robolectric. Each test hands a device's own discovery line to onFoundModule and waits until the
 * device shows OnLineLocal_Wifi, then checks what the device received or how the link reacts. The
 * manager hands results on through the main looper, so every wait idles that looper instead of
 * blocking it, and blocking queries run on a single worker thread. tearDown closes the manager
 * before the devices and then idles the main looper once more.
 */
package com.welrerio.wifi.COMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import app.music.TimerSetting;
import result.Result2;
import standin.LedDeviceStandIn;
import standin.LedState;
import standin.StandInDevice;
import welrerio.wifi.library.model.Module;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private LedDeviceStandIn standIn;
    private ConnectionManager manager;
    /**
     * A single thread, so offMain calls run one at a time; it is shut down in tearDown.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        standIn = new LedDeviceStandIn().addDefaultDevices();
        standIn.start();
        // Called with null; the test then takes the instance from getCurrent rather than from this
        // call.
        ConnectionManager.createConnectionManager(null);
        manager = ConnectionManager.getCurrent();
    }

    @After
    public void tearDown() {
        manager.Close();
        worker.shutdownNow();
        standIn.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 8 s, idling the main looper every 20 ms so posted callbacks can run. The
     * final assert evaluates the condition once more, so a timeout fails the test instead of
     * returning quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // blocking app calls wait for replies the main looper hands on, so they run off the test thread
    private <T> T offMain(Callable<T> call) throws Exception {
        // await only looks at isDone, so a call that threw is reported by result.get as an
        // ExecutionException.
        Future<T> result = worker.submit(call);
        await(result::isDone);
        return result.get();
    }

    /** A found module is connected through DeviceFactory and reports online with its first state. */
    private BaseDeviceInfo connect(StandInDevice d) throws InterruptedException {
        // Scanning is skipped: the device's discovery line is parsed into a Module and passed in
        // as found, with no DeviceDiscover as the source.
        manager.onFoundModule(null, Module.parse(d.discoveryLine()));
        await(() -> manager.findDeviceInfoByMacAddress(d.mac).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi);
        return manager.findDeviceInfoByMacAddress(d.mac);
    }

    @Test
    public void connectTakesFirstStateAndSetsDeviceClock() throws Exception {
        for (StandInDevice d : standIn.devices()) {
            BaseDeviceInfo device = connect(d);
            assertEquals(0x25, device.getDeviceType());
            // A command starting 0x10 must reach the device within 3 s, and the device clock must
            // then lie within 5 s of now.
            assertNotNull(d.awaitCommand(c -> c[0] == 0x10, 3000));
            assertTrue(Math.abs(Duration.between(LocalDateTime.now(), d.state().clock()).getSeconds()) < 5);
        }
    }

    @Test
    public void sentCommandChangesDeviceState() throws Exception {
        for (StandInDevice d : standIn.devices()) {
            // The switch command must reach the device as a frame starting 0x71, after which the
            // device's power must read POWER_ON.
            manager.sendDataByDevice(connect(d), CommandBuilder.buildSwitchCommand(true, false));
            assertNotNull(d.awaitCommand(c -> c[0] == 0x71, 3000));
            assertEquals(LedState.POWER_ON, d.state().power);
        }
    }

    @Test
    public void queriesStateClockAndTimers() throws Exception {
        StandInDevice framed = standIn.device("127.0.0.3");
        // The state is changed under its lock before connecting, so the first query already sees
        // the timer with 7 in byte 4.
        synchronized (framed.state()) {
            framed.state().timers[0] = (byte) 0xF0;
            framed.state().timers[4] = 7;
            framed.state().timers[5] = 30;
        }
        BaseDeviceInfo device = connect(framed);
        // getSchedules blocks for the reply, so it runs through offMain. It must return exactly
        // one item with hour 7, and a time in the current year.
        Result2<TimerSetting> schedules = offMain(() -> DeviceQueries.getSchedules(device));
        assertEquals(1, schedules.getData().items.size());
        assertEquals(7, schedules.getData().items.get(0).hour);
        assertEquals(LocalDateTime.now().getYear(), schedules.getData().time.get(Calendar.YEAR));

        BaseDeviceInfo raw = connect(standIn.device("127.0.0.2"));
        assertEquals(LocalDateTime.now().getYear(), offMain(() -> DeviceQueries.getDeviceTime(raw)).getData().get(Calendar.YEAR));
        // Unlike the two queries above, this call is made on the test thread, with a 3000 ms
        // limit.
        assertEquals(0x25, DeviceQueries.getDeviceStateByAddress("127.0.0.2", 3000).getData().getEffectIndex());
    }

    /** The heartbeat keeps a live link; after the device drops it, the missed beat reconnects at once. */
    @Test
    public void heartbeatNoticesDropAndReconnects() throws Exception {
        StandInDevice d = standIn.device("127.0.0.3");
        BaseDeviceInfo device = connect(d);
        LedControllerClient first = manager.getClient(device);
        // One heartbeat is played by hand; after the looper has idled, the first client must still
        // be connected.
        first.sendWithRetries();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isConnected());

        // After the device drops its links, the next beat must fail. The manager must then hold a
        // new client, the device must count one connection and the status must be OnLineLocal_Wifi
        // again.
        d.dropConnections();
        first.sendWithRetries();
        await(() -> manager.getClient(device) != first && d.connectionCount() == 1
                && manager.findDeviceInfoByMacAddress(d.mac).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi);
        assertNotSame(first, manager.getClient(device));
    }

    /** A refused connection is retried at once for the first tries, then after 10 s. */
    @Test
    public void refusedConnectRetriesAtOnceThenAfterTenSeconds() throws Exception {
        // getModuleVersion is the value this test watches. It must reach 4 quickly, still be 4 and
        // OffLine after 300 ms more, and reach 5 only once the looper's clock is moved 10 s ahead.
        manager.onFoundModule(null, Module.parse("127.0.0.9,020000000009,AK001-ZJ2101"));
        BaseDeviceInfo device = manager.findDeviceInfoByMacAddress("020000000009");
        await(() -> device.getModuleVersion() == 4);
        // A real pause with the looper idled afterwards, so an immediate retry would have shown;
        // staying at 4 proves the next try waits on looper time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, device.getModuleVersion());
        assertEquals(BaseDeviceInfo.ConnectionStatus.OffLine, device.getConnectionStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> device.getModuleVersion() == 5);
    }
}
