/*
 * Describes a CCT ceiling lamp built on the standard CCT base with fixed answers: type code 9,
 * protocol version 1, never waiting for an acknowledgement, and ready. Its model name uses the CCT
 * lamp string while its type name uses the ceiling light string. It opens the bulb tab activity
 * like the controller types, not the ceiling light activity.
 */
package com.welrerio.wifi.Device.Type;

import aa.CctControlDevice;
import aa.ColorTempDeviceType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.StandardCCTDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Ceiling_light_CCT_0x09 extends StandardCCTDeviceInfo implements ColorTempDeviceType, CctControlDevice {
    public Ctrl_Ceiling_light_CCT_0x09(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT;
    }

    @Override
    public int getDeviceType() {
        return 9;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        // This supported-modes value differs from the one returned by the other types in this
        // document, so it should not be copied between them.
        return 2131231100;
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
        return 536870912;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_CCT_Lamp);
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
        return ActivityTabForBulb.class;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // One timer action, code 10 with the CCT label; the CCT controller 0x62 uses code 4 for
        // the same label.
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(10, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        return arrayList;
    }
}
