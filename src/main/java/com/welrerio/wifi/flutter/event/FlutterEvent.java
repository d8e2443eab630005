/*
 * Wraps one device's info, posted on the app-wide event bus when a single device's status changes.
 */
package com.welrerio.wifi.flutter.event;

import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;

public class FlutterEvent {

    Messages.DeviceInfoBase deviceInfoBase;

    public FlutterEvent(Messages.DeviceInfoBase deviceInfoBase) {
        this.deviceInfoBase = deviceInfoBase;
    }

    public Messages.DeviceInfoBase getDeviceInfoBase() {
        return deviceInfoBase;
    }
}
