/*
 * Builds one command per device in the list from the same mode, speed and rate value. The rate is
 * scaled through ColorUtils.mapRange, rounded and clamped to 1..31, then packed by
 * CommandPacketBuilder.buildTripletCommand. The device type is never read, so every item carries
 * the same content from its own call.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandPacketBuilder;

import app.util.AppUtils;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

import util.ColorUtils;

public class BrightnessCommandPackage extends CommandPackage{

    public BrightnessCommandPackage(ArrayList<BaseDeviceInfo> devices, int mode, float extra, int speed) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();

            CommandItem item = new CommandItem();
            item.device = device;
            // extra is the speed rate 0..1 (faster towards 1), sent as 31..1 as ColorTemperatureCommand sends it
            item.commandBytes = CommandPacketBuilder.buildTripletCommand(mode, AppUtils.clamp(Math.round(ColorUtils.mapRange(1.0f, 0.0f, 1.0f, 31.0f, extra)), 1,31 ), speed);
            this._deviceCommandItems.add(item);
        }
    }
}
