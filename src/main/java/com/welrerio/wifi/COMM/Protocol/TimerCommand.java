/*
 * Builds one timer-group packet per device from the whole timer list and stores each device with
 * its bytes in _deviceCommandItems.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;
import java.util.Iterator;

public class TimerCommand extends CommandPackage {
    public TimerCommand(ArrayList<BaseDeviceInfo> devices, ArrayList<TimerDetailItem> timers) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildTimerCommand(timers, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildTimerCommand(ArrayList<TimerDetailItem> data, BaseDeviceInfo device) {
        // All the timers go into one call with the fixed byte 114 and false. The device is not
        // used, so every device's bytes come from the same inputs.
        return CommandBuilder.buildTimerGroup(data, (byte) 114, false);
    }
}
