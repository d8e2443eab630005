/*
 * Builds a custom colour command for each device by passing the flag z and the six raw channel
 * values straight to CommandBuilder.buildCustomColor. The device type is not consulted.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class RawCommandPackage extends CommandPackage {
    public RawCommandPackage(ArrayList<BaseDeviceInfo> devices, boolean z, int red, int green, int blue, int white, int warmWhite, int coldWhite) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = CommandBuilder.buildCustomColor(z, red, green, blue, white, warmWhite, coldWhite);
            this._deviceCommandItems.add(item);
        }
    }
}
