/*
 * Builds a switch view of another state that keeps the source's StateDataFromType and parses only
 * the shared header fields. Unlike the lamp view, any non-null raw array is parsed, whatever its
 * length.
 */
package com.welrerio.wifi.Device;

public class DeviceState2Switch extends DeviceState2 {
    public DeviceState2Switch(StateDataFromType stateDataFromType1) {
        super(stateDataFromType1);
    }

    public static DeviceState2Switch fromState(DeviceState2 deviceState2) {
        DeviceState2Switch deviceState2Switch = new DeviceState2Switch(deviceState2.getDataSource());
        byte[] rawData = deviceState2.getRawData();
        if (rawData == null) {
            return deviceState2Switch;
        }
        deviceState2Switch.updateFromBytes(rawData);
        return deviceState2Switch;
    }
}
