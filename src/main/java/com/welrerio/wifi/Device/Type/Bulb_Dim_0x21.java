/*
 * Describes the single-channel dimmable bulb with device type 33 (0x21). It has one brightness
 * timer action, the dim candle type, no capability bits and the ActivityTabForBulb screen.
 * initDevice reads the level from the red byte to set power.
 */
package com.welrerio.wifi.Device.Type;

import aa.DimmableDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.BrightnessDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Bulb_Dim_0x21 extends BrightnessDeviceInfo implements DimmableDevice {
    public Bulb_Dim_0x21(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Action id 7 is the brightness timer action.
        arrayList.add(new ListValueItem(7, App.getInstance().getString(R.string.TIMER_Edit_Action_brightness)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z10) {
        // No scene tabs are offered, so callers must handle null.
        return null;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_DIM;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getDeviceType() {
        return 33;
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
        return App.getInstance().getString(R.string.select_device_Single_Bulb);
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
            // The mask makes levels above 127 count as positive: a red byte of -56 is 200 and
            // switches on, while the signed value alone would read as off. Because isWaitingForAck
            // is always false here, this branch always runs.
            setPowerState((this.deviceState.red.byteValue() & 255) > 0);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }
}
