/*
 * Describes a single-channel dimmable controller on the brightness base, with type code 65, zero
 * capability flags and the bulb tab activity. Its only state logic is initDevice, which turns the
 * red byte of the shared DeviceState into the power state. The timer list offers one brightness
 * action, and the type exposes no scene tabs. It keeps the dim candle type and defers the overseas
 * answer to its base class.
 */
package com.welrerio.wifi.Device.Type;

import aa.DimmableDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.BrightnessDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Dim_0x41 extends BrightnessDeviceInfo implements DimmableDevice {
    public Ctrl_Dim_0x41(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_DIM;
    }

    @Override
    public boolean isOverseas() {
        return super.isOverseas();
    }

    @Override
    public int getDeviceType() {
        return 65;
    }

    @Override
    protected void initDevice() {
        // Does nothing without state; otherwise any nonzero red byte means powered on, so a red
        // value of 0 is the only off reading.
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return;
        }
        // isWaitingForAck is always false for this type, so the power state is refreshed on every
        // call.
        if (!isWaitingForAck()) {
            setPowerState(deviceState.red.byteValue() != 0);
        }
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return 2131231127;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_Single_CTRL);
    }

    @Override
    public ArrayList<TabItem> getSceneItems(final boolean z) {
        return null;
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_Controller);
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Timer action code 7 carries the brightness label here; the ceiling light uses code 9 for
        // that label.
        arrayList.add(new ListValueItem(7, App.getInstance().getString(R.string.TIMER_Edit_Action_brightness)));
        return arrayList;
    }
}
