/*
 * Builds a mode-plus-level packet per device from a mode number and a fractional progress value,
 * with one encoder for each device family.
 */
package com.welrerio.wifi.COMM.Protocol;

import util.ColorUtils;
import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;
import app.util.AppUtils;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorTemperatureCommand extends CommandPackage {
    public ColorTemperatureCommand(ArrayList<BaseDeviceInfo> devices, int mode, float progress) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildColorTemperatureCommand(mode, progress, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildColorTemperatureCommand(int mode, float progress, BaseDeviceInfo device) {
        // Type 161 is tested before the version check, so it takes this branch even when
        // isVersion5Plus is true. Progress goes through mapRange with the pairs 0..1 and 1..100,
        // and the result is rounded and cast to a byte.
        if (device.getDeviceType() == 161) {
            return CommandBuilder.buildBuiltInMode(mode, (byte) Math.round(ColorUtils.mapRange(0.0f, 1.0f, 1.0f, 100.0f, progress)), false);
        } else if (device.isVersion5Plus()) {
            // Here the first pair is given as 1 then 0 instead of 0 then 1, with 1..31 as the
            // second pair, and the rounded result is sent with 100.
            return CommandPacketBuilder.buildTripletCommand(mode, Math.round(ColorUtils.mapRange(1.0f, 0.0f, 1.0f, 31.0f, progress)), 100);
        } else {
            // Older devices have progress scaled into 1..31 by AppUtils.scaleToRange.
            return CommandBuilder.buildEffectMode(mode, AppUtils.scaleToRange(progress, 1, 31), false);
        }
    }
}
