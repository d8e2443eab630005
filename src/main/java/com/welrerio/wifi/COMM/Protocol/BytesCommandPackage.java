/*
 * Wraps one int array of pixel values into a command for each device in the list.
 * CommandBuilder.buildPixelColors runs once per device, so each item holds the result of its own
 * call.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class BytesCommandPackage extends CommandPackage {
    public BytesCommandPackage(ArrayList<BaseDeviceInfo> devices, int[] values) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = CommandBuilder.buildPixelColors(values);
            this._deviceCommandItems.add(item);
        }
    }
}
