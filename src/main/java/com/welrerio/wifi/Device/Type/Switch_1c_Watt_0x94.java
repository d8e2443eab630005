/*
 * A one-channel variant of Switch_1C_0x93 that differs only in type code 148 (0x94) and its model
 * string; its protocol version returns the same 4 as the parent.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Switch_1c_Watt_0x94 extends Switch_1C_0x93 {
    public Switch_1c_Watt_0x94(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 148;
    }

    @Override
    public int getProtocolVersion() {
        return 4;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_switch_1_watt);
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
