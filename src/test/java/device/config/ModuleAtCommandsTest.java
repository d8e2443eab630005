package device.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import result.Result2;
import standin.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;

@RunWith(RobolectricTestRunner.class)
public class ModuleAtCommandsTest {
    private LedDeviceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        System.setProperty("device.at.host", "127.0.0.1");
        System.setProperty("device.broadcast.host", "127.0.0.1");
        // on the device's own AP only one module answers
        standIn = new LedDeviceStandIn();
        // With only this device on the control port, getModuleInfo can only find 127.0.0.2.
        standIn.addDevice("127.0.0.2", LedDeviceStandIn.CONTROL_PORT, "020000000002", "AK001-ZJ2101", 0x25, 7);
        standIn.start();
    }

    @After
    public void tearDown() {
        standIn.close();
        System.clearProperty("device.at.host");
        System.clearProperty("device.broadcast.host");
    }

    /** AP setup: find the module, write router and cloud socket, then read STA config, version and socket back. */
    @Test
    public void configuresModuleOntoRouterAndReadsItBack() {
        Result2<Module> found = ModuleAtCommands.getModuleInfo();
        String ip = found.getData().getIp();
        assertEquals("127.0.0.2", ip);

        Result2<Integer> set = ModuleAtCommands.configureStaWithSocket(ip, "HomeNet", "WPA2PSK", "AES", "pass=1,2", "TCP,8805,127.0.0.1");
        // A data value of 0 is the success code of the configure call.
        assertEquals(Integer.valueOf(0), set.getData());
        // The device records each AT setting it was sent, so the test can check the writes
        // directly.
        Map<String, String> at = standIn.device(ip).atSettings();
        assertEquals("STA", at.get("WMODE"));
        assertEquals("TCP,8805,127.0.0.1", at.get("SOCKB"));
        // After configuring, the module has left command mode rather than staying in it.
        assertFalse(standIn.device(ip).inCommandMode());

        ModuleAtCommands.StaConfig sta = ModuleAtCommands.readStaConfig(ip, true).getData();
        assertTrue(sta.staEnabled);
        assertEquals(2, sta.linkState);
        assertEquals("HomeNet", sta.ssid);
        assertEquals("WPA2PSK", sta.authMode);
        // "=" and "," of the key travel escaped, so the key stays one field of AT+WSKEY
        assertEquals("pass\\\\3D1\\\\2C2", sta.key);
        // The module's own access point name is read back along with the STA settings.
        assertTrue(sta.apSsid.startsWith("LEDnet"));

        ModuleAtCommands.ModuleVersion version = ModuleAtCommands.getModuleVersion(ip).getData();
        assertEquals("020000000002", version.mac);
        assertEquals("7", version.version);

        // The socket string matches the one written above; the TCP keep-alive flag reads false.
        ModuleAtCommands.TcpStatus tcp = ModuleAtCommands.checkSocketConnected(ip, "TCP,8805,127.0.0.1", "", true).getData();
        assertTrue(tcp.tcpEnabled);
        assertFalse(tcp.tcpKeepAlive);
    }
}
