/*
 * Describes the spray light as a BaseDeviceInfo subtype with no candle support, no brightness and
 * no capability flags, type code 27 and protocol version 6. Its status text is always the
 * localized online string, its timer actions are colour and function, and its screen is
 * ActivityTabForRGB. It reports itself not ready.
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

public class SprayLight_0x1B extends BaseDeviceInfo implements PlantLightDevice, ChannelDevice {
    public SprayLight_0x1B(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public String getTypeName() {
        return App.getResourceString(R.string.str_spray_light);
    }

    @Override
    public int getDeviceType() {
        // 27 is 0x1B, matching the class suffix.
        return 27;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_spraylight;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    protected String getStatusText() {
        // Returns the online string whatever deviceState holds, so no off or offline text comes
        // from this class.
        return App.getResourceString(R.string.str_online);
    }

    @Override
    public int getProtocolVersion() {
        return 6;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

    @Override
    public boolean isBrightnessSupported() {
        // Brightness is turned off for this type, in line with the NONE status mode below.
        return false;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Two timer actions are listed in this order: code 2 with the RGB label, then code 5 with
        // the function label.
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        // Plain NONE is used here, while PlantLight_0x18 picks the NO_BRIGHT variant.
        return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public String getModelName() {
        return App.getResourceString(R.string.str_spray_light);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
