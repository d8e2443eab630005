/*
 * Builds a 5-byte delayed on/off packet for each device from an on flag, an hour count and a GMT
 * flag, and the device does not change the bytes.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DelayedPowerCommand extends CommandPackage {
    public DelayedPowerCommand(ArrayList<BaseDeviceInfo> devices, boolean isOn, int hours, boolean isGmt) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildDelayedPowerCommand(isOn, hours, isGmt, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildDelayedPowerCommand(boolean isOn, int hours, boolean isGmt, BaseDeviceInfo device) {
        byte[] res = new byte[5];
        res[0] = (byte) 115;
        res[1] = isOn ? (byte) 1 : (byte) 0;
        // Only the low 8 bits of hours are kept, so 24 stays 24 but 300 becomes 44.
        res[2] = (byte) hours;
        // The GMT flag picks one of two fixed marker bytes, and byte 0 is the fixed header.
        res[3] = isGmt ? (byte) 240 : (byte) 15;
        // last byte holds the checksum of the preceding bytes
        res[res.length - 1] = CommandBuilder.sumChecksum(res, res.length - 1);
        return res;
    }
}
