/*
 * Builds a 5-byte three-value packet, the same for every device, with a fixed header and a last
 * byte filled by sumChecksum.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreeChannelCommand extends CommandPackage {
    public ThreeChannelCommand(ArrayList<BaseDeviceInfo> devices, int c1, int c2, int c3) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildThreeChannelCommand(c1, c2, c3, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildThreeChannelCommand(int c1, int c2, int c3, BaseDeviceInfo device) {
        byte[] res = new byte[5];
        res[0] = (byte) 66;
        res[1] = (byte) c1;
        // c3 is written before c2, so the byte order is c1, c3, c2, and each value keeps only its
        // low 8 bits.
        res[2] = (byte) c3;
        res[3] = (byte) c2;
        res[res.length - 1] = CommandBuilder.sumChecksum(res, res.length - 1);
        return res;
    }
}
