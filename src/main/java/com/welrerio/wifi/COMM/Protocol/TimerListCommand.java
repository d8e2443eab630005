/*
 * Builds a preset-timer packet for each device from a list of CycleItem entries and pairs each
 * device with its bytes as a CommandItem.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;
import app.music.CycleItem;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class TimerListCommand extends CommandPackage {
    public TimerListCommand(ArrayList<BaseDeviceInfo> devices, ArrayList<CycleItem> data) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildTimerListCommand(data, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildTimerListCommand(ArrayList<CycleItem> data, BaseDeviceInfo device) {
        // The whole list goes to buildPresetTimers and the device is not consulted, so every item
        // is built from identical input.
        return CommandBuilder.buildPresetTimers(data);
    }
}
