/*
 * Turns a scene's device list into one fixed-length byte frame and gives each target device its
 * own copy of it. encodeColorList writes a 9-byte slot per device and encodeColorListForRGBW
 * writes a 10-byte slot. Both start with 0x51, pad the frame to 32 slots, and end with 0x0F and a
 * checksum byte. The constructor picks the layout from scene.isEnabled() and fills the inherited
 * _deviceCommandItems with one CommandItem per BaseDeviceInfo.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import app.device.query.CommandBuilder;
import app.scene2.Scene;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

public class ColorListProtocol extends CommandPackage {

    // 32 slots of 9 bytes: 0xF0, mode, version and two RGB colors; unused slots start with 0x0F
    public static byte[] encodeColorList(Scene scene) {

        // 0x123 is 291 bytes: one header byte, 32 slots of 9 bytes (288) and two trailer bytes.
        // This size must change with the slot layout, or the writes run past the end of the array.
        byte[] buffer = new byte[0x123];
        int p = 0;
        buffer[p++] = 0x51;
        for (int i = 0; i < 32; i++) {
            // Only the first 32 devices are encoded and any beyond that are dropped; an empty
            // device list yields 32 padding slots.
            if (i < scene.getDevices().size()) {
                // getBrightness and getSaturation are read as packed colors: Color.red, green and
                // blue each take one 0–255 channel, and alpha is never sent.
                int brightness = scene.getDevices().get(i).getBrightness();
                int saturation = scene.getDevices().get(i).getSaturation();
                buffer[p++] = (byte) 0xf0;
                buffer[p++] = (byte) scene.getDevices().get(i).getMode();
                buffer[p++] = (byte) scene.getDevices().get(i).getVersion();
                // The byte cast keeps the bit pattern, so a channel of 200 is stored as 0xC8.
                buffer[p++] = (byte) Color.red(brightness);
                buffer[p++] = (byte) Color.green(brightness);
                buffer[p++] = (byte) Color.blue(brightness);
                buffer[p++] = (byte) Color.red(saturation);
                buffer[p++] = (byte) Color.green(saturation);
                buffer[p++] = (byte) Color.blue(saturation);
            } else {
                buffer[p++] = 0xf;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
            }
        }
        // Control reaches here with p at 289, so the trailer fills indices 289 and 290.
        buffer[p++] = 0xf;
        // Java evaluates the array index, and its p++, before the right-hand side, so p is already
        // 291 here. That makes p - 1 equal 290, which hands sumChecksum every byte before the
        // checksum slot, including the 0x0F just written.
        buffer[p++] = CommandBuilder.sumChecksum(buffer, p - 1);
        return buffer;
    }

    /**
     * Always produces the 10-byte-slot frame, because it only forwards to encodeColorListForRGBW.
     */
    public static byte[] encodeColorListWithFlags(Scene scene) {
        return encodeColorListForRGBW(scene);
    }

    // Same layout as encodeColorList with a tenth byte per slot: enabled flag (0x80) plus value
    public static byte[] encodeColorListForRGBW(Scene scene) {

        // 0x143 is 323 bytes: 1 header byte, 32 slots of 10 bytes and 2 trailer bytes.
        byte[] buffer = new byte[0x143];
        int p = 0;
        buffer[p++] = 0x51;
        for (int i = 0; i < 32; i++) {
            if (i < scene.getDevices().size()) {
                int brightness = scene.getDevices().get(i).getBrightness();
                int saturation = scene.getDevices().get(i).getSaturation();
                buffer[p++] = (byte) 0xf0;
                buffer[p++] = (byte) scene.getDevices().get(i).getMode();
                buffer[p++] = (byte) scene.getDevices().get(i).getVersion();
                buffer[p++] = (byte) Color.red(brightness);
                buffer[p++] = (byte) Color.green(brightness);
                buffer[p++] = (byte) Color.blue(brightness);
                buffer[p++] = (byte) Color.red(saturation);
                buffer[p++] = (byte) Color.green(saturation);
                buffer[p++] = (byte) Color.blue(saturation);
                // The extra byte carries the device's enabled flag in its high bit and getValue()
                // added on top. For example, an enabled device with value 5 gives 0x85 and a
                // disabled one gives 0x05; only the low 8 bits of the sum survive the cast.
                int value = 0;
                if (scene.getDevices().get(i).isEnabled()){
                    value += 0x80;
                }
                value += scene.getDevices().get(i).getValue();
                buffer[p++] = (byte)value;
            } else {
                buffer[p++] = 0xf;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
                buffer[p++] = 0;
            }
        }
        buffer[p++] = 0xf;
        // As in the 9-byte layout, p - 1 here is 322, the count of bytes before the checksum.
        buffer[p++] = CommandBuilder.sumChecksum(buffer, p - 1);
        return buffer;
    }

    /**
     * The frame depends only on the scene, so every device gets identical bytes. The scene is
     * still encoded once per device, so no two items share an array. An empty deviceInfos leaves
     * the list empty.
     */
    public ColorListProtocol(ArrayList<BaseDeviceInfo> deviceInfos, Scene scene) {
        _deviceCommandItems = new ArrayList<>();
        for (BaseDeviceInfo d : deviceInfos) {
            CommandItem item = new CommandItem();
            item.device = d;
            byte[] CMD;
            // The scene-level isEnabled() chooses between the 10-byte layout and the 9-byte one. A
            // device's own isEnabled() only sets the flag bit inside the 10-byte layout.
            if (scene.isEnabled()){
                CMD = encodeColorListForRGBW(scene);
            } else {
                CMD = encodeColorList(scene);
            }
            item.commandBytes = CMD;
            _deviceCommandItems.add(item);
        }
    }
}
