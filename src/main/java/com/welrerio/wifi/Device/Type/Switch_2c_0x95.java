/*
 * Models a two-channel switch on top of Switch_1C_0x93: channel 1's state is held in
 * deviceState.commandFlag and channel 2's in deviceState.extraCount, each storing 0x23 for on and
 * 0x24 for off. setChannelPower writes those codes, isOn reads channel 1 back, and getStatusText
 * builds a per-channel summary while overall power is on.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Switch_2c_0x95 extends Switch_1C_0x93 {
    public Switch_2c_0x95(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public boolean isOn() {
        if (deviceState == null) {
            return false;
        }
        // Only the exact code 0x23 counts as on; 0x24 or any other value reads as off.
        return deviceState.commandFlag.byteValue() == 0x23;
    }

    @Override
    public void setChannelPower(boolean channel1, boolean channel2, boolean channel3, boolean channel4) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = channel1 ? (byte) 0x23 : (byte) 0x24;
        // Channels 3 and 4 are ignored because this model has two channels.
        deviceState.extraCount = channel2 ? 0x23 : 0x24;
    }

    @Override
    public void setPowerState(boolean channel1, boolean channel2, boolean channel3, boolean channel4) {
        if (deviceState == null) {
            return;
        }
        // Overall power is on when either of the first two channels is on, e.g. (false, true, x,
        // x) gives on; channels 3 and 4 play no part.
        setPowerState(channel1 || channel2);
    }

    @Override
    public int getDeviceType() {
        return 149;
    }

    @Override
    public String getStatusText() {
        if (deviceState == null) {
            // A fixed English string is returned when there is no state.
            return "Offline";
        }
        if (!isStateOn()) {
            // When overall power is off, the per-channel details are skipped.
            return App.getInstance().getString(R.string.switch_off);
        }
        // Channel 1 takes its label from isOn and channel 2 from the inherited isChannel1On,
        // giving text such as the channel 1 label, the on label, a space, the channel 2 label and
        // the off label.
        return (App.getInstance().getString(R.string.main_list_channel_1) + App.getInstance().getString(isOn() ? R.string.txt_ON : R.string.txt_OFF)) +
                " " + (App.getInstance().getString(R.string.main_list_channel_2) + App.getInstance().getString(!isChannel1On() ? R.string.txt_OFF : R.string.txt_ON));
    }

    @Override
    public int getProtocolVersion() {
        return 4;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_switch_2);
    }

    @Override
    public int getChannelCount() {
        return 2;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

}
