/*
 * Builds a fixed 54-byte packet for every device from a list of numeric strings, an interval and a
 * mode, and the device does not change the bytes.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomListCommand extends CommandPackage {
    public CustomListCommand(ArrayList<BaseDeviceInfo> devices, ArrayList<String> colors, int interval, int mode) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildCustomListCommand(colors, interval, mode, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildCustomListCommand(ArrayList<String> colors, int interval, int mode, BaseDeviceInfo device) {
        // Byte 0 is the header, bytes 1 to 50 hold the entries, byte 51 the interval, byte 52 the
        // mode, and byte 53 is filled by sumChecksum.
        byte[] res = new byte[54];
        res[0] = (byte) 67;
        // slots 1..50 hold the entries, unused slots are zero
        int i = 1;
        while (i <= 50) {
            if (i > colors.size()) {
                res[i] = (byte) 0;
            } else {
                // Each entry must parse as a decimal integer or Integer.parseInt throws. Only the
                // low 8 bits are stored, so "300" becomes 44, and entries past the fiftieth are
                // ignored.
                res[i] = (byte) Integer.parseInt(colors.get(i - 1));
            }
            i++;
        }
        res[51] = (byte) interval;
        res[52] = (byte) mode;
        res[res.length - 1] = CommandBuilder.sumChecksum(res, res.length - 1);
        return res;
    }
}
