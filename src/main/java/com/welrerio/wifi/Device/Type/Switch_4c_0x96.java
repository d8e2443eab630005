/*
 * Models a four-channel switch on top of Switch_1C_0x93, storing one on/off code per channel in
 * four fields of the shared deviceState, with 0x23 for on and 0x24 for off. setChannelPower writes
 * all four codes, isOn reads channel 1, setPowerState turns overall power on if any channel is on,
 * and getStatusText lists all four channels while power is on.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

public class Switch_4c_0x96 extends Switch_1C_0x93 {
    public Switch_4c_0x96(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public boolean isOn() {
        if (deviceState == null) {
            return false;
        }
        // Only the exact code 0x23 in commandFlag counts as channel 1 being on.
        return deviceState.commandFlag.byteValue() == 0x23;
    }

    @Override
    public void setChannelPower(boolean channel1, boolean channel2, boolean channel3, boolean channel4) {
        if (deviceState == null) {
            return;
        }
        // Channels map to fields in this order: 1 commandFlag, 2 extraCount, 3 extraByte, 4 red;
        // e.g. (true, false, false, true) stores 0x23, 0x24, 0x24, 0x23.
        deviceState.commandFlag = channel1 ? (byte) 0x23 : (byte) 0x24;
        deviceState.extraCount = channel2 ? 0x23 : 0x24;
        deviceState.extraByte = channel3 ? (byte) 0x23 : (byte) 0x24;
        deviceState.red = channel4 ? (byte) 0x23 : (byte) 0x24;
    }

    @Override
    public void setPowerState(boolean channel1, boolean channel2, boolean channel3, boolean channel4) {
        if (deviceState == null) {
            return;
        }
        // One channel on is enough, so only (false, false, false, false) turns overall power off.
        setPowerState(channel1 || channel2 || channel3 || channel4);
    }

    @Override
    public int getDeviceType() {
        return 150;
    }

    @Override
    public String getStatusText() {
        if (deviceState == null) {
            return "Offline";
        }
        // If overall power is off, a single switch-off string replaces the four-channel summary.
        if (!isStateOn()) {
            return App.getInstance().getString(R.string.switch_off);
        }
        // Channel 1 takes its on/off label from isOn, and channels 2 to 4 take theirs from the
        // inherited isChannel1On, isChannel2On and isChannel3On in that order; the four parts are
        // joined by single spaces.
        return (App.getInstance().getString(R.string.main_list_channel_1) + App.getInstance().getString(isOn() ? R.string.txt_ON : R.string.txt_OFF)) +
                " " + (App.getInstance().getString(R.string.main_list_channel_2) + App.getInstance().getString(!isChannel1On() ? R.string.txt_OFF : R.string.txt_ON)) +
                " " + (App.getInstance().getString(R.string.main_list_channel_3) + App.getInstance().getString(!isChannel2On() ? R.string.txt_OFF : R.string.txt_ON)) +
                " " + (App.getInstance().getString(R.string.main_list_channel_4) + App.getInstance().getString(!isChannel3On() ? R.string.txt_OFF : R.string.txt_ON));
    }

    @Override
    public int getProtocolVersion() {
        return 4;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_switch_4);
    }

    @Override
    public int getChannelCount() {
        return 4;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
