/*
 * Describes the plant grow light as a direct BaseDeviceInfo subtype with no candle support, no
 * brightness in its status mode and no capability flags. One string resource supplies both its
 * type and model names; it uses protocol version 1, offers one custom-mode timer action and opens
 * ActivityTabBase. Unlike the bulb types it reports itself not ready.
 */
package com.welrerio.wifi.Device.Type;

import aa.PlantLightDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class PlantLight_0x18 extends BaseDeviceInfo implements PlantLightDevice {
    public PlantLight_0x18(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public String getTypeName() {
        return App.getResourceString(R.string.str_plant_light);
    }

    @Override
    public int getDeviceType() {
        // 24 is 0x18 in decimal, as in the class name.
        return 24;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_growlight;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Code 6 carries the custom-mode label and is the only entry.
        arrayList.add(new ListValueItem(6, App.getInstance().getString(R.string.str_custom_mode)));
        return arrayList;
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        // The NO_BRIGHT variant is chosen here, whereas SprayLight_0x1B uses plain
        // StatusModeType_NONE.
        return BaseDeviceInfo.StatusModeType.StatusModeType_NONE_NO_BRIGHT;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabBase.class;
    }

    @Override
    public String getModelName() {
        return App.getResourceString(R.string.str_plant_light);
    }

    @Override
    public boolean isReady() {
        // Returns false, unlike the magnetic and table lamp types, which return true.
        return false;
    }
}
