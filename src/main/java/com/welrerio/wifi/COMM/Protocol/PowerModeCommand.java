/*
 * Builds a run-mode packet for each device in the list by calling CommandBuilder.buildRunMode once
 * per device with the same runMode, so every item is built from one value.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PowerModeCommand extends CommandPackage {
    public PowerModeCommand(ArrayList<BaseDeviceInfo> devices, int runMode) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = CommandBuilder.buildRunMode(runMode);
            this._deviceCommandItems.add(item);
        }
    }
}
