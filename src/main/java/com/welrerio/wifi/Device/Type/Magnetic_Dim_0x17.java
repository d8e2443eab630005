/*
 * Describes the single-channel dimmable magnetic light: type code 23, the shared magnetic drawable
 * and name, no capability flags, protocol version 2, a brightness-only timer action and
 * ActivityTabForBulb as its screen. Its one piece of logic is initDevice, which sets the power
 * flag from the red byte of the shared deviceState once that state exists.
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

public class Magnetic_Dim_0x17 extends BrightnessDeviceInfo implements DimmableDevice {
    public Magnetic_Dim_0x17(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_DIM;
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_magnetic);
    }

    @Override
    public int getDeviceType() {
        // 23 is 0x17, matching the class name suffix.
        return 23;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_magnetic;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Code 7 is paired with the brightness label and is the only timer action offered.
        arrayList.add(new ListValueItem(7, App.getInstance().getString(R.string.TIMER_Edit_Action_brightness)));
        return arrayList;
    }

    @Override
    protected void initDevice() {
        // With no state there is nothing to read, so the power flag keeps its current value.
        if (this.deviceState == null) {
            return;
        }
        // As declared in this class isWaitingForAck returns false, so the flag is refreshed on
        // each call that has a state.
        if (!isWaitingForAck()) {
            // Masking with 255 reads the byte as unsigned 0..255, so 0x80 (-128 as a signed byte)
            // gives 128 and counts as on; only 0 means off.
            setPowerState((this.deviceState.red.byteValue() & 255) > 0);
        }
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_Single_magnetic);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
