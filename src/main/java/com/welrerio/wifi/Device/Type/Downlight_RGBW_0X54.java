/*
 * Defines a downlight variant of the RGBW bulb that reuses all behaviour of Bulb_RGBW_0x44 and
 * changes only the device type (84), the lamp type name and the downlight model name.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Downlight_RGBW_0X54 extends Bulb_RGBW_0x44 {

    public Downlight_RGBW_0X54(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_lamp);
    }

    @Override
    public int getDeviceType() {
        return 84;
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_downlight);
    }

}
