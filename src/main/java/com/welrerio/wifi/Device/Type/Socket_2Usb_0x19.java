/*
 * Extends the one-channel socket and changes only the type code, to 25 (0x19), and the channel
 * count, to 3; the name, icon, protocol version and model string repeat the parent's values.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Socket_2Usb_0x19 extends Socket_1c_0x97 {
    public Socket_2Usb_0x19(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.str_socket);
    }

    @Override
    public int getDeviceType() {
        return 25;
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

    @Override
    public int getChannelCount() {
        // Replaces the count of 1 inherited through Switch_1C_0x93.
        return 3;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
