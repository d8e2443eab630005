/*
 * Keeps the A3 behaviour apart from device type 166, an explicit false for isHighVersion, and a
 * static check that tells whether a given device object is of this class.
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;

public class Ctrl_Mini_RGB_Symphony_new_0xA6
        extends Ctrl_Mini_RGB_Symphony_new_0xA3 {

    public Ctrl_Mini_RGB_Symphony_new_0xA6(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 166;
    }

    /**
     * Already false through A3, and kept false here as well.
     */
    @Override
    public boolean isHighVersion() {
        return false;
    }

    public static boolean isMiniSymphonyNew0xA6(BaseDeviceInfo baseDeviceInfo) {
        // This is false for null and for any other type.
        return baseDeviceInfo != null && (baseDeviceInfo instanceof Ctrl_Mini_RGB_Symphony_new_0xA6);
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
