/*
 * Keeps the socket behaviour of Socket_1c_0x97, including protocol version 3 and the socket model
 * string. It shows the switch name with its trailing space, the switch icon and type code 11
 * (0x0b).
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Switch_1c_0x0b extends Socket_1c_0x97 {
    public Switch_1c_0x0b(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.str_switch) + " ";
    }

    @Override
    public int getDeviceType() {
        return 11;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.main_list_switch;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
