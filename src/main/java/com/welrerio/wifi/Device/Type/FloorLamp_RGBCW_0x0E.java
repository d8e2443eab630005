/*
 * Describes an RGBCW floor lamp built on the RGBCW bulb base, with fixed settings instead of a
 * wiring type: protocol 5, device type 14, RGB and CCT candle support, and colour, CCT and dynamic
 * scene tabs from DeviceUiFactory. Several answers depend on the LED version reported by the
 * parent. Extended features require isVersion11Plus, the lamp counts as enabled by default above
 * version 3, and it waits for acknowledgements below version 7. Timer actions are RGB, CCT and
 * function.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.CctControlDevice;
import aa.ColorTempDeviceType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBCWBulbDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class FloorLamp_RGBCW_0x0E extends RGBCWBulbDeviceInfo implements ColorTempDeviceType, ChannelDevice, CctControlDevice {

    @Override
    public int getCapabilityFlags() {
        return 1006632960;
    }

    @Override
    public int getProtocolVersion() {
        return 5;
    }

    public FloorLamp_RGBCW_0x0E(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 14;
    }

    @Override
    public boolean supportsExtendedFeatures() {
        // Defers to the parent's version test rather than comparing getLedVersion here.
        return isVersion11Plus();
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_floor_lamp);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_floor_lamp);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB_CCT;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_floorlamp;
    }

    @Override
    public boolean isRemoteControllable() {
        return true;
    }

    @Override
    public boolean isEnabledByDefault() {
        // LED version 3 gives false and version 4 gives true.
        return getLedVersion() > 3;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public boolean isWaitingForAck() {
        // Returns true for versions 6 and below, and false for 7 and above.
        return getLedVersion() < 7;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        // Passes isForBulk and getTabOptions straight to the factory; this does not vary with LED
        // version.
        return DeviceUiFactory.createColorCctDynamicTabs(isForBulk, getTabOptions());
    }
}
