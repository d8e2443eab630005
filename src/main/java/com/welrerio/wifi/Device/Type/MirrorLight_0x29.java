/*
 * Keeps all behaviour of Bulb_RGBCW_R120_0x35 and only reports type code 41 (0x29) instead.
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;

public class MirrorLight_0x29 extends Bulb_RGBCW_R120_0x35 {
    public MirrorLight_0x29(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 41;
    }
}
