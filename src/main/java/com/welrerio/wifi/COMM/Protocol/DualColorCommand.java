/*
 * Builds a 13-byte two-colour packet, the same for every device, from a mode, two packed colours,
 * a speed and a breathing flag.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DualColorCommand extends CommandPackage {
    public DualColorCommand(ArrayList<BaseDeviceInfo> devices, int mode, int color1, int color2, int speed, boolean isBreathing) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildDualColorCommand(mode, color1, color2, speed, isBreathing, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildDualColorCommand(int mode, int color1, int color2, int speed, boolean isBreathing, BaseDeviceInfo device) {
        byte[] res = new byte[13];
        res[0] = (byte) 65;
        res[1] = (byte) mode;
        // Each colour is split into red, green and blue with Color. The first colour fills bytes 2
        // to 4 and the second fills bytes 5 to 7.
        res[2] = (byte) Color.red(color1);
        res[3] = (byte) Color.green(color1);
        res[4] = (byte) Color.blue(color1);
        res[5] = (byte) Color.red(color2);
        res[6] = (byte) Color.green(color2);
        res[7] = (byte) Color.blue(color2);
        res[8] = (byte) speed;
        // The flag is inverted: breathing sends 0 and non-breathing sends 1.
        res[9] = isBreathing ? (byte) 0 : (byte) 1;
        res[10] = (byte) 0;
        // Bytes 10 and 11 are fixed. -16 is the same byte value that DelayedPowerCommand writes as
        // (byte) 240. Byte 12 is filled by sumChecksum, given the count of bytes before it.
        res[11] = (byte) -16;
        res[res.length - 1] = CommandBuilder.sumChecksum(res, res.length - 1);
        return res;
    }
}
