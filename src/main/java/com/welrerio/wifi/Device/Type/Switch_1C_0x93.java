/*
 * Serves as the base one-channel switch: it builds on SwitchDeviceInfo and fixes type code 147,
 * protocol version 4, the switch icon, ActivityTabForSwitch as its screen and a channel count of
 * 1. The socket and multi-channel switch classes extend it and override only the values that
 * differ, so a change here reaches each of them that does not override it. It returns null for
 * both timer actions and scenes.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForSwitch;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Switch_1C_0x93 extends SwitchDeviceInfo {
    public Switch_1C_0x93(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        // A trailing space is appended to the localized switch name.
        return App.getInstance().getString(R.string.str_switch) + " ";
    }

    @Override
    public int getDeviceType() {
        // 147 is 0x93 in decimal.
        return 147;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.main_list_switch;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getProtocolVersion() {
        return 4;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // Null rather than an empty list, so iterating the result directly throws
        // NullPointerException.
        return null;
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForSwitch.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        return null;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_switch_1);
    }

    @Override
    public int getChannelCount() {
        // Subclasses raise this to 2, 3 or 4.
        return 1;
    }

    @Override
    public boolean isReady() {
        // Reported not ready, a value the socket and switch subclasses inherit.
        return false;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
