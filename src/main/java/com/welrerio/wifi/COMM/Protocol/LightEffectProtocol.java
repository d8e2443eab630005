/*
 * Builds a 13-byte light-effect command and stores one copy per target device in the inherited
 * _deviceCommandItems. The command holds header 0x73, the on flag, a rainbow selector, the mode,
 * two RGB colors, period, density and a checksum. The bytes depend only on the effect arguments,
 * so every device receives the same command.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

public class LightEffectProtocol extends CommandPackage {

    private byte[] encodeLightEffect(boolean on, boolean rainbow, int mode, int color0, int color1, int period, int density, BaseDeviceInfo deviceInfo) {
        int r1 = Color.red(color0);
        int g1 = Color.green(color0);
        int b1 = Color.blue(color0);
        int r2 = Color.red(color1);
        int g2 = Color.green(color1);
        int b2 = Color.blue(color1);
        byte[] buffer = new byte[13];
        int p = 0;
        buffer[p++] = 0x73;
        buffer[p++] = on ? (byte) 1 : 0;
        // A true rainbow argument writes 0x26 and a false one writes 0x27.
        buffer[p++] = (byte) (rainbow ? 0x26 : 0x27);
        buffer[p++] = (byte) mode;
        // Alpha is dropped from both colors; each channel is sent as one byte.
        buffer[p++] = (byte) r1;
        buffer[p++] = (byte) g1;
        buffer[p++] = (byte) b1;
        buffer[p++] = (byte) r2;
        buffer[p++] = (byte) g2;
        buffer[p++] = (byte) b2;
        // Period and density keep only their low 8 bits, so a period of 300 is sent as 44.
        buffer[p++] = (byte) period;
        buffer[p++] = (byte) density;
        // The index is taken first, leaving p at 13, so sumChecksum is given 12: every byte before
        // this last one.
        buffer[p++] = CommandBuilder.sumChecksum(buffer, p - 1);
        return buffer;
    }

    public LightEffectProtocol(ArrayList<BaseDeviceInfo> deviceInfos, boolean on, boolean rainbow, int mode, int color0, int color1, int period, int density) {
        _deviceCommandItems = new ArrayList<>();
        for (BaseDeviceInfo d : deviceInfos) {
            CommandItem item = new CommandItem();
            item.device = d;
            byte[] CMD = encodeLightEffect(on, rainbow, mode, color0, color1, period, density, d);
            item.commandBytes = CMD;
            _deviceCommandItems.add(item);
        }
    }
}
