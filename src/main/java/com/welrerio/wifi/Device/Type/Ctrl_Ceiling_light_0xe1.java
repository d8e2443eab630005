/*
 * Describes the ceiling light type with fixed answers: type code 225, protocol version 1, never
 * waiting for an acknowledgement, and not ready. It reports CCT candle support and opens the
 * dedicated ceiling light activity instead of the bulb tab activity. It also serves as the parent
 * of the assist ceiling type in this document, which keeps the candle support, supported modes,
 * flags, type name, activity and timer list defined here.
 */
package com.welrerio.wifi.Device.Type;

import aa.ColorTempDeviceType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.CeilingDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Ceiling_light_0xe1 extends CeilingDeviceInfo implements ColorTempDeviceType {
    public Ctrl_Ceiling_light_0xe1(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT;
    }

    @Override
    public int getDeviceType() {
        return 225;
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

    /**
     * Always false here, and the assist subclass repeats false, so neither ceiling type reports
     * itself ready.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getCapabilityFlags() {
        return 536870912;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.type_ceiling);
    }

    @Override
    public ArrayList<TabItem> getSceneItems(final boolean z) {
        return null;
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.str_ceiling_light);
    }

    @Override
    public Class<?> getDeviceClass() {
        return CeilingLightActivity.class;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // The single timer action is code 9 with the brightness label, unlike the CCT-labelled
        // actions of the controller types.
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(9, App.getInstance().getString(R.string.TIMER_Edit_Action_brightness)));
        return arrayList;
    }
}
