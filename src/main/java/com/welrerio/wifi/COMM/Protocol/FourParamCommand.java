/*
 * Sends the same four integers to every device in the list through CommandBuilder.buildRgbwCommand
 * and pairs each device with its own call's result as a CommandItem.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FourParamCommand extends CommandPackage {
    public FourParamCommand(ArrayList<BaseDeviceInfo> devices, int i1, int i2, int i3, int i4) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildFourParamCommand(i1, i2, i3, i4);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * The device is not passed in, so the bytes depend only on i1 to i4, in that order.
     */
    private byte[] buildFourParamCommand(int i1, int i2, int i3, int i4) {
        return CommandBuilder.buildRgbwCommand(i1, i2, i3, i4);
    }
}
