package com.welrerio.wifi.COMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoverTest {
    private LedDeviceStandIn standIn;
    private DatagramSocket echo;

    @After
    public void tearDown() {
        // Cleared first so later tests don't inherit the host; echo and standIn stay null if the
        // test failed before creating them.
        System.clearProperty("device.broadcast.host");
        if (echo != null) echo.close();
        if (standIn != null) standIn.close();
    }

    /** A deep scan of the phone's subnet finds both devices; a host echoing the probe adds none. */
    @Test
    public void deepScanFindsDevicesAndIgnoresEcho() throws Exception {
        System.setProperty("device.broadcast.host", "127.0.0.1");
        standIn = new LedDeviceStandIn().addDefaultDevices();
        standIn.start();
        echo = new DatagramSocket(new InetSocketAddress("127.0.0.9", LedDeviceStandIn.DISCOVERY_PORT));
        List<String> echoed = new ArrayList<>();
        // receive fills in the sender's address, so send returns each datagram to whoever sent it.
        // Closing the socket ends the loop through the exception.
        Thread echoer = new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                while (true) {
                    echo.receive(p);
                    echoed.add(new String(p.getData(), 0, p.getLength()));
                    echo.send(p);
                }
            } catch (Exception e) {
                // closed
            }
        });
        // A daemon, so a receive still blocked at the end cannot keep the JVM running.
        echoer.setDaemon(true);
        echoer.start();

        List<Module> found = new ArrayList<>();
        // A one-element array lets the anonymous listener store the map that the loop below polls.
        HashMap<String, Module>[] finished = new HashMap[1];
        // the phone at 127.0.0.1, as WifiInfo gives it (first part in the lowest byte)
        DeviceDiscover discover = new DeviceDiscover(0x0100007F);
        discover.setListener(new DeviceDiscover.DiscoverListener() {
            public void onProgressChanged(DeviceDiscover d, int pro) {
            }

            public void onScanFinished(DeviceDiscover d, HashMap<String, Module> modules) {
                finished[0] = modules;
            }

            public void onFoundModule(DeviceDiscover d, Module module) {
                found.add(module);
            }
        });
        discover.startDeepScan();
        long end = System.currentTimeMillis() + 15000;
        while (finished[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Called whether or not the scan finished within the 15 s.
        discover.abort2();

        assertNotNull(finished[0]);
        assertEquals(2, finished[0].size());
        assertEquals("127.0.0.3", finished[0].get("020000000003").getIp());
        // A single entry means the echoed probe was not answered with another probe.
        assertEquals(List.of("HF-A11ASSISTHREAD"), echoed);
        for (Module m : found) assertEquals(true, m.getIp().startsWith("127.0.0."));
    }
}
