/*
 * Encodes a list of TimerDetailItem entries as a timer command for each device. The encoder is
 * chosen by device type: extended, short, long, group, extended-schedule or the default schedule
 * format. The same timer list is encoded separately for every device.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;
import java.util.Iterator;

public class TimerCommandPackage extends CommandPackage {
    public TimerCommandPackage(ArrayList<BaseDeviceInfo> devices, ArrayList<TimerDetailItem> timers) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = buildTimerCommand(timers, device);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildTimerCommand(ArrayList<TimerDetailItem> timers, BaseDeviceInfo device) {
        byte[] deviceTimerCommands;
        int deviceType = device.getDeviceType();

        // Type R devices and types 37, 0x10, 0x1A and 29 take the extended format in the else
        // branch; every other type is sorted below.
        if (!BaseDeviceInfo.isTypeR(deviceType)
                && deviceType != 37
                && deviceType != 0x10
                && deviceType != 0x1a
                && deviceType != 29) {
            if (deviceType == 209) {
                deviceTimerCommands = CommandBuilder.buildTimerShort(timers, false);
            } else if (deviceType == 161) {
                deviceTimerCommands = CommandBuilder.buildTimerLong(timers, false);
            } else if (deviceType == 147
                    || deviceType == 148
                    || deviceType == 149
                    || deviceType == 150
                    || deviceType == 151
                    || deviceType == 11) {
                // Types 147 to 151 and type 11 share the group encoder with the fixed byte 0x21.
                deviceTimerCommands = CommandBuilder.buildTimerGroup(timers, (byte) 0x21, false);
            } else if (deviceType == 24) {
                deviceTimerCommands = CommandBuilder.buildTimerScheduleExtended(timers);
            } else {
                // Any type not matched above, for example 0, falls through to the default schedule
                // format.
                deviceTimerCommands = CommandBuilder.buildTimerSchedule(timers, false);
            }
        } else {
            deviceTimerCommands = CommandBuilder.buildTimerExtended(timers, false);
        }

        return deviceTimerCommands;
    }
}
