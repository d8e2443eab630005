/*
 * Builds one command item per device, in list order, each carrying an effect-mode frame for that
 * device.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sets the speed of the effect each device is running: the effect command is resent with the
 * device's current mode and the new speed.
 */
public class SpeedCommand extends CommandPackage {
    public SpeedCommand(ArrayList<BaseDeviceInfo> devices, int speed) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            // Only the low byte of the state flag is sent as the mode, so 0x125 gives 0x25 and a
            // flag of -1 gives 255.
            item.commandBytes = CommandBuilder.buildEffectMode(d.getStateFlag() & 0xFF, speed, false);
            this._deviceCommandItems.add(item);
        }
    }
}
