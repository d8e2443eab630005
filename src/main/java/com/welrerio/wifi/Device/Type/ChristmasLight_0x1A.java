/*
 * Same light string as the 0x10 type, but reporting device type 26 (0x1A).
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;

public class ChristmasLight_0x1A extends ChristmasLight_0x10 {
    public ChristmasLight_0x1A(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 26;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
