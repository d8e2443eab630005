/*
 * Same as the R120 RGBCW bulb, but reporting device type 30 (0x1E) with ceiling-light names and
 * icon.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class CeilingLight_RGBCW_0x1E extends Bulb_RGBCW_R120_0x35 {
    public CeilingLight_RGBCW_0x1E(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 30;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.default_device_name_ceilinglight);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_ceilinglight);
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_ceilinglight;
    }

    @Override
    public boolean supportsGroups() {
        // Keeps the parent's rule that groups need version 11 or later.
        return isVersion11Plus();
    }
}
