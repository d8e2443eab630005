/*
 * Same as the R120 RGBCW bulb, but reporting device type 59 (0x3B).
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;

public class Bulb_RGBCW_0x3B extends Bulb_RGBCW_R120_0x35 {
    public Bulb_RGBCW_0x3B(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 59;
    }
}
