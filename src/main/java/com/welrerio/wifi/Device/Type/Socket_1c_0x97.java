/*
 * Treats the one-channel socket as a Switch_1C_0x93 with its own socket name, icon, model string,
 * type code 151 and protocol version 3 in place of 4. Channel count, screen and status handling
 * are inherited.
 */
package com.welrerio.wifi.Device.Type;

import aa.PlantLightDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Socket_1c_0x97 extends Switch_1C_0x93 implements PlantLightDevice {
    public Socket_1c_0x97(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.str_socket);
    }

    @Override
    public int getDeviceType() {
        // 151 is 0x97; Socket_2Usb_0x19 and Switch_1c_0x0b extend this class and replace this
        // code.
        return 151;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_socket;
    }

    @Override
    public int getProtocolVersion() {
        return 3;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_socket_1);
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

}
