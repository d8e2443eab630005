/*
 * Builds a channel-switch packet for each device from a play mode and an enable flag, and stores
 * each device with its bytes in _deviceCommandItems.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayModeCommand extends CommandPackage {
    public PlayModeCommand(ArrayList<BaseDeviceInfo> devices, int playMode, boolean isEnable) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildPlayModeCommand(playMode, isEnable);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * The caller's isEnable becomes isStart and is passed with playMode to buildChannelSwitch, and
     * no device data is used.
     */
    private byte[] buildPlayModeCommand(int playMode, boolean isStart) {
        return CommandBuilder.buildChannelSwitch(playMode, isStart);
    }
}
