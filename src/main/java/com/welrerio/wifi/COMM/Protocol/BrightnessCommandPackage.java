package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandPacketBuilder;

import app.util.AppUtils;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sends the same brightness packet to every listed device.
 */
public class BrightnessCommandPackage extends CommandPackage{

    public BrightnessCommandPackage(ArrayList<BaseDeviceInfo> devices, int mode, float extra, int speed) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();

            CommandItem item = new CommandItem();
            item.device = device;
            // extra is clamped to 1 through 31 before it is encoded.
            item.commandBytes = CommandPacketBuilder.buildTripletCommand(mode, AppUtils.clamp(extra, 1,31 ), speed);
            this._deviceCommandItems.add(item);
        }
    }
}
