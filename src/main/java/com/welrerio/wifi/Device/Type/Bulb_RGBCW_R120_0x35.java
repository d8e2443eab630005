/*
 * Describes the R120 RGBCW bulb with device type 53 (0x35) and serves as base for the 0x3B bulb
 * and the 0x1E ceiling light. It offers RGB, CCT and function timer actions, colour, CCT and
 * dynamic scene tabs from DeviceUiFactory, and the ActivityTabForRGB screen. Acknowledgement,
 * grouping and default enabling depend on the LED firmware version.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.ColorTempDeviceType;
import aa.CctControlDevice;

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

public class Bulb_RGBCW_R120_0x35 extends RGBCWBulbDeviceInfo implements ColorTempDeviceType, ChannelDevice, CctControlDevice {
    public Bulb_RGBCW_R120_0x35(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        // Ids 2, 4 and 5 are the RGB, CCT and function timer actions.
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z10) {
        // Passes along whether the firmware is version 5 or later.
        return DeviceUiFactory.createColorCctDynamicTabs(z10, isVersion5Plus());
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public int getCapabilityFlags() {
        // Bits 26 to 29 are set (0x3C000000).
        return 1006632960;
    }

    @Override
    public int getDeviceType() {
        return 53;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.ic_mode_white;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_r120);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_bulb);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isWaitingForAck() {
        // LED versions below 7 wait for an acknowledgement; 7 and later do not.
        return getLedVersion() < 7;
    }

    @Override
    public boolean supportsGroups() {
        // Groups need version 11 or later.
        return isVersion11Plus();
    }

    @Override
    public boolean supportsRgb() {
        return true;
    }

    @Override
    public boolean isEnabledByDefault() {
        // Enabled by default from LED version 4 on.
        return getLedVersion() > 3;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB_CCT;
    }
}
