/*
 * Checks that DeviceUiFactory.createDevice turns a type code plus module ID into a device class,
 * and that DeviceFactory then picks the link class from that device. It also checks that
 * PowerCommand and ColorTempCommandPackage build their bytes from each device's module version,
 * and that a parsed state reply becomes the device's state. Every device is built through the
 * device helper, so all of them carry the same name and differ only in type code and module ID.
 */
package com.welrerio.wifi.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrerio.wifi.COMM.Protocol.ColorTempCommandPackage;
import com.welrerio.wifi.COMM.Protocol.PowerCommand;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBCW_0x07;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.device.link.DeviceFactory;
import app.device.link.FramedDevice;
import app.device.link.HandlerDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceUiFactoryTest {

    /**
     * Puts the given type code and module ID into a DeviceInfo and passes the same type code to
     * DeviceUiFactory.createDevice, so the argument and the info's field always agree.
     */
    private static BaseDeviceInfo device(int type, String moduleId) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceType(type);
        info.setDeviceName("C82E47000001");
        info.setModuleType(moduleId);
        return DeviceUiFactory.createDevice(type, info);
    }

    @Test
    public void typeCodeAndModuleIdPickTheDeviceAndItsLink() {
        BaseDeviceInfo rgbcw = device(0x07, "AK001-ZJ2147");
        assertTrue(rgbcw instanceof Ctrl_Mini_RGBCW_0x07);
        assertEquals(7, rgbcw.getModuleType().versionNumber);
        // The link class follows the device: this version-7 RGBCW device yields a FramedDevice,
        // while the symphony device below yields a HandlerDevice.
        assertTrue(DeviceFactory.create("127.0.0.1", rgbcw) instanceof FramedDevice);

        BaseDeviceInfo symphony = device(0xA2, "AK001-ZJ2104");
        assertTrue(symphony instanceof Ctrl_Mini_RGB_Symphony_new_0xa2);
        assertTrue(symphony.isSymphony());
        assertTrue(DeviceFactory.create("127.0.0.1", symphony) instanceof HandlerDevice);

        // An unknown type code with no info at all still gives a TypeNone device rather than an
        // exception.
        assertTrue(DeviceUiFactory.createDevice(0x7F7F, null) instanceof TypeNone);
    }

    @Test
    public void powerAndWhiteCommandsFollowTheModuleVersion() {
        ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
        // Both devices share type 0x07 and differ only in module ID, so index 0 is the version-4
        // device and index 1 the version-7 one; the indexed assertions below rely on one command
        // item per device, kept in list order.
        devices.add(device(0x07, "AK001-ZJ2104"));
        devices.add(device(0x07, "AK001-ZJ2147"));
        PowerCommand power = new PowerCommand(devices, true);
        // version 4: raw 71 23 0F; version 7: the framed 0x3B power command
        assertEquals((byte) 0x71, power._deviceCommandItems.get(0).commandBytes[0]);
        assertEquals((byte) 0x23, power._deviceCommandItems.get(0).commandBytes[1]);
        assertEquals((byte) 0x3B, power._deviceCommandItems.get(1).commandBytes[0]);
        assertEquals((byte) 0x23, power._deviceCommandItems.get(1).commandBytes[1]);

        ColorTempCommandPackage white = new ColorTempCommandPackage(devices, 100, 50);
        assertEquals(2, white._deviceCommandItems.size());
        byte[] bytes = white._deviceCommandItems.get(0).commandBytes;
        // The last byte of the first device's colour-temperature command must equal
        // CommandBuilder.sumChecksum over every byte before it.
        assertEquals(bytes[bytes.length - 1], app.device.query.CommandBuilder.sumChecksum(bytes, bytes.length - 1));
    }

    @Test
    public void aStateReplyBecomesTheDeviceState() {
        BaseDeviceInfo rgbcw = device(0x07, "AK001-ZJ2147");
        // Feeding the LedState a switch-on command and then a chase command with RGB 255, 128, 0
        // sets the state that its stateReply then reports.
        standin.LedState standIn = new standin.LedState(0x07, 6, 88);
        standIn.handle(app.device.query.CommandBuilder.buildSwitchCommand(true, false));
        standIn.handle(app.device.query.CommandBuilder.buildChaseCommand(255, 128, 0, false));
        // The reply is parsed by ResponseParser.parseAnyDeviceState and stored on the device;
        // isStateOn and getRgbColor then read back from that stored state.
        rgbcw.setDeviceState(app.device.query.CommandBuilder.ResponseParser.parseAnyDeviceState(standIn.stateReply(), false));
        assertTrue(rgbcw.isStateOn());
        assertEquals(android.graphics.Color.rgb(255, 128, 0), rgbcw.getRgbColor());
    }
}
