/*
 * Describes the RGBW bulb with device type 68 (0x44), built on RGBWBulbDeviceInfo, with RGB, warm
 * and function timer actions, colour and warm scene tabs, and the ActivityTabForRGB screen. Below
 * LED version 10 it waits for acknowledgements, so the parent's setRgbColor and setCctValue switch
 * power on each write. From version 10 on, only initDevice updates power, reached through
 * setCctAndBrightness and setBrightness.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.CctControlDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBWBulbDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Bulb_RGBW_0x44 extends RGBWBulbDeviceInfo implements ChannelDevice, CctControlDevice {
    public Bulb_RGBW_0x44(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(3, App.getInstance().getString(R.string.TIMER_Edit_Action_Warm)));
        // Ids 2, 3 and 5 are the RGB, warm and function timer actions; warm takes the place of the
        // CCT action the RGBCW bulbs offer.
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z10) {
        // The second argument is true for this bulb, and the last one tells whether the firmware
        // is version 5 or later.
        return DeviceUiFactory.createColorWarmTabs(z10, true, isVersion5Plus());
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public int getCapabilityFlags() {
        // Bits 27 and 28 are set (0x18000000).
        return 402653184;
    }

    @Override
    public int getDeviceType() {
        return 68;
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
        return App.getInstance().getString(R.string.select_device_rgbw);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_bulb);
    }

    @Override
    protected void initDevice() {
        if (this.deviceState == null) {
            return;
        }
        if (!isWaitingForAck()) {
            // The bulb counts as on if any colour channel or the warm value is non-zero. Comparing
            // raw bytes with 0 needs no mask because only zero is tested.
            setPowerState((this.deviceState.red.byteValue() == 0 && this.deviceState.green.byteValue() == 0 && this.deviceState.blue.byteValue() == 0 && this.deviceState.cctValue.byteValue() == 0) ? false : true);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isWaitingForAck() {
        return getLedVersion() < 10;
    }

    @Override
    public boolean supportsRgb() {
        return true;
    }

    @Override
    public boolean isEnabledByDefault() {
        // Enabled by default from LED version 8 on.
        return getLedVersion() > 7;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }
}
