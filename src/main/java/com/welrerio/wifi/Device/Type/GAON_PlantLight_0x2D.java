/*
 * Describes a plant light with fixed answers: type 45, protocol 1, the plant light string as both
 * model and type name, and the grow-light icon as its mode icon. It is not dimmable and has no
 * candle support, capability flags or timer actions. It never waits for acknowledgements, and its
 * status mode is the no-brightness variant. Its screen is ActivityTabBase, and getSceneItems
 * returns null rather than an empty list, so callers must check before iterating.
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

public class GAON_PlantLight_0x2D extends BaseDeviceInfo implements PlantLightDevice {

    public GAON_PlantLight_0x2D(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 45;
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public String getTypeName() {
        return App.getResourceString(R.string.str_plant_light);
    }

    @Override
    public String getModelName() {
        return App.getResourceString(R.string.str_plant_light);
    }

    @Override
    public boolean isDimmable() {
        return (false);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public boolean isWaitingForAck() {
        return (false);
    }

    @Override
    public int getSupportedModes() {
        return (R.drawable.icon_growlight);
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // Returns a new empty list on each call, so a caller adding to it does not affect other
        // calls.
        return (new ArrayList<ListValueItem>());
    }

    @Override
    public StatusModeType getStatusModeType() {
        return (StatusModeType.StatusModeType_NONE_NO_BRIGHT);
    }

    @Override
    public Class<?> getDeviceClass() {
        return (ActivityTabBase.class);
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        return (null);
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
