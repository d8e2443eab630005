/*
 * Base container for the device/command pairs the packages here build. Subclass constructors fill
 * _deviceCommandItems with one CommandItem per device, and getDeviceCommandItems returns that same
 * list, not a copy.
 */
package com.welrerio.wifi.COMM.Protocol;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

public class CommandPackage {
    public ArrayList<CommandItem> _deviceCommandItems = new ArrayList<>();

    public static class CommandItem {
        public BaseDeviceInfo device;
        public byte[] commandBytes;

        public CommandItem() {
        }

        public CommandItem(BaseDeviceInfo info, byte[] commandBytes) {
            this.device = info;
            this.commandBytes = commandBytes;
        }
    }

    public ArrayList<CommandItem> getDeviceCommandItems() {
        return this._deviceCommandItems;
    }
}
