/*
 * Pairs each device in the list with the caller's command array. The array is shared by reference
 * across all items, so changing it after construction changes what every item holds.
 */
package com.welrerio.wifi.COMM.Protocol;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FixedBytesCommandPackage extends CommandPackage {
    public FixedBytesCommandPackage(ArrayList<BaseDeviceInfo> devices, byte[] command) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = command;
            this._deviceCommandItems.add(item);
        }
    }
}
