/*
 * Describes the light string with device type 16 (0x10) and serves as base for the 0x1A string. It
 * uses protocol version 1, unlike the bulbs' version 2, and opens ActivityTabForRGB. It offers no
 * scene tabs or capability bits and reports a status mode without brightness whatever its state.
 */
package com.welrerio.wifi.Device.Type;

import aa.PlantLightDevice;
import aa.ChannelDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class ChristmasLight_0x10 extends BaseDeviceInfo implements PlantLightDevice, ChannelDevice {
    public ChristmasLight_0x10(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        // Id 1001 adds a multi-colour action of its own next to the shared RGB (2), function (5)
        // and custom mode (6) actions.
        arrayList.add(new ListValueItem(1001, App.getInstance().getString(R.string.christmas_multi_color)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        arrayList.add(new ListValueItem(6, App.getInstance().getString(R.string.str_custom_mode)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z10) {
        // No scene tabs are offered, so callers must handle null.
        return null;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getDeviceType() {
        return 16;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_lightstring;
    }

    @Override
    public StatusModeType getStatusModeType() {
        // Returned even without device state, unlike the bulbs, which report NONE in that case.
        return StatusModeType.StatusModeType_NONE_NO_BRIGHT;
    }

    @Override
    public boolean supportsRgb() {
        return false;
    }

    @Override
    public String getModelName() {
        return App.getResourceString(R.string.str_light_string);
    }

    @Override
    public String getTypeName() {
        return App.getResourceString(R.string.str_light_string);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isWaitingForAck() {
        // Never waits for acknowledgements.
        return false;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
