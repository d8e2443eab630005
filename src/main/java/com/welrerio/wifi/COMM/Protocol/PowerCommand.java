/*
 * Builds on/off packets for a single device or for a list, choosing the encoding per device by
 * protocol version. Version-5-plus devices get a framed packet whose code comes from the PowerType
 * enum of CommandPackagePowerOverDuraion. Older devices get buildSwitchCommand with false as its
 * second argument.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PowerCommand extends CommandPackage {
    public PowerCommand(BaseDeviceInfo device, boolean isOn) {
        this._deviceCommandItems = new ArrayList<>();
        CommandItem item = new CommandItem();
        item.device = device;
        item.commandBytes = buildPowerCommand(isOn, device);
        this._deviceCommandItems.add(item);
    }

    public PowerCommand(ArrayList<BaseDeviceInfo> devices, boolean isOn) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildPowerCommand(isOn, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildPowerCommand(boolean isOn, BaseDeviceInfo device) {
        if (device.isVersion5Plus()) {
            // The power code is the only non-zero argument, and the seven parameters after it are
            // all 0.
            return CommandPacketBuilder.buildFramedCommand(isOn ? CommandPackagePowerOverDuraion.PowerType.PowerType_PowerON.getCode() : CommandPackagePowerOverDuraion.PowerType.PowerType_PowerOFF.getCode(), 0, 0, 0, 0, 0, 0, 0);
        }
        return CommandBuilder.buildSwitchCommand(isOn, false);
    }
}
