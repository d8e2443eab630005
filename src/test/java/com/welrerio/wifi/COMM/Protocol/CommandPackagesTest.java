/*
 * Builds command packages for one device of a chosen type and checks the leading bytes of the
 * first command they hold. devices(type) wraps a DeviceInfo of that type in the device object
 * DeviceUiFactory creates for it. The same colour or brightness comes out laid out differently per
 * device type.
 */
package com.welrerio.wifi.COMM.Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.device.query.CommandBuilder;

@RunWith(RobolectricTestRunner.class)
public class CommandPackagesTest {

    /**
     * Name and module type are fixed; only the type changes between cases.
     */
    private static ArrayList<BaseDeviceInfo> devices(int type) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceType(type);
        info.setDeviceName("C82E47000002");
        info.setModuleType("AK001-ZJ2104");
        ArrayList<BaseDeviceInfo> list = new ArrayList<>();
        list.add(DeviceUiFactory.createDevice(type, info));
        return list;
    }

    private static byte[] first(CommandPackage commandPackage) {
        byte[] bytes = commandPackage._deviceCommandItems.get(0).commandBytes;
        // Every command read through first() must end in CommandBuilder.sumChecksum of all bytes
        // before its last, so its full length is checked and not just the compared prefix.
        assertEquals(CommandBuilder.sumChecksum(bytes, bytes.length - 1), bytes[bytes.length - 1]);
        return bytes;
    }

    @Test
    public void colourAndBrightnessFollowTheDeviceType() {
        // RGB controller (0x33): 31 R G B W 00 0F
        assertArrayEquals(new byte[]{0x31, (byte) 0xFF, (byte) 0x80, 0x00, 0x00, 0x00, 0x0F},
                Arrays.copyOf(first(new ColorCommand(devices(0x33), Color.rgb(255, 128, 0))), 7));
        // RGBCW controller (0x07): colour group only, then brightness as the cold white level
        assertArrayEquals(new byte[]{0x31, 0x10, 0x20, 0x30, 0x00, 0x00, (byte) 0xF0},
                Arrays.copyOf(first(new ColorCommand(devices(0x07), Color.rgb(0x10, 0x20, 0x30))), 7));
        // Brightness 50 on type 0x07 appears as 0x32 (50) in byte 5, with the colour bytes zero
        // and 0F in byte 6.
        assertArrayEquals(new byte[]{0x31, 0x00, 0x00, 0x00, 0x00, 0x32, 0x0F},
                Arrays.copyOf(first(new BrightnessCommand(devices(0x07), 50)), 7));
    }

    @Test
    public void sceneCustomModeAndEffectCommands() {
        // Read directly, so its checksum goes unchecked. Arguments 10, 20 and 30 land in bytes
        // 1–3, scene 3 in byte 4, and true in byte 5 as 1.
        byte[] scene = new SceneCommandPackage(devices(0x33), (byte) 3, 10, 20, 30, true)._deviceCommandItems.get(0).commandBytes;
        assertArrayEquals(new byte[]{0x31, 10, 20, 30, 3, 1, (byte) 0xF0}, Arrays.copyOf(scene, 7));

        int[] colours = new int[16];
        colours[0] = Color.RED;
        colours[1] = Color.BLUE;
        // Only the first two of 16 slots are set. Red then blue gives FF 00 00 and 00 00 FF in
        // bytes 1–6.
        byte[] custom = first(new ColorMatrixCommand(devices(0x33), colours, 2, 1));
        assertEquals(0x51, custom[0]);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF}, Arrays.copyOfRange(custom, 1, 7));

        // Read directly: red and green become RGB triples in bytes 4–9, the 5 goes to byte 3, and
        // 8 and 3 go to bytes 10 and 11, leaving 13 bytes with the last.
        byte[] effect = new LightEffectProtocol(devices(0xA2), true, false, 5, Color.RED, Color.GREEN, 8, 3)._deviceCommandItems.get(0).commandBytes;
        assertEquals(13, effect.length);
        assertArrayEquals(new byte[]{0x73, 1, 0x27, 5, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 8, 3}, Arrays.copyOf(effect, 12));
    }
}
