/*
 * Builds the same segment-colour packet for every device in the list and stores each device with
 * its bytes as a CommandItem.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorMatrixCommand extends CommandPackage {
    public ColorMatrixCommand(ArrayList<BaseDeviceInfo> devices, int[] colors, int length, int interval) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildColorMatrixCommand(colors, length, interval, d);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * The caller's colors, length and interval arrive here as data, seg_count and type and go
     * straight to buildSegmentColors. The device is not consulted, so every device's bytes are
     * built from identical input.
     */
    private byte[] buildColorMatrixCommand(int[] data, int seg_count, int type, BaseDeviceInfo device) {
        return CommandBuilder.buildSegmentColors(data, seg_count, type, false);
    }
}
