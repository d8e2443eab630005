/*
 * Carries the device beans posted on the Flutter event bus, which FlutterNewControlPlugin turns
 * into JSON strings and forwards to Dart.
 */
package com.welrerio.wifi.flutter.event;

import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import java.util.List;

public class DeviceStateUpdateEvent {

    private List<ControlMessages.DeviceAgreementBean> updateDevices;


    public DeviceStateUpdateEvent(List<ControlMessages.DeviceAgreementBean> updateDevices) {
        this.updateDevices = updateDevices;
    }

    public List<ControlMessages.DeviceAgreementBean> getUpdateDevices() {
        return updateDevices;
    }
}
