/*
 * Describes the colour-temperature table lamp on top of StandardCCTDeviceInfo with fixed answers:
 * CCT candle support, type code 28, the table lamp icon, the 0x20000000 capability word also used
 * by the magnetic CCT type, and protocol version 6. One string resource supplies both its type and
 * model names; it offers one CCT timer action, opens ActivityTabForBulb and reports itself ready.
 */
package com.welrerio.wifi.Device.Type;

import aa.ColorTempDeviceType;
import aa.CctControlDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.StandardCCTDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class TableLamp_CCT_0x1C extends StandardCCTDeviceInfo implements ColorTempDeviceType, CctControlDevice {
    public TableLamp_CCT_0x1C(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        // CCT candle support sets it apart from the NONE reported by the plant and spray lights.
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT;
    }

    @Override
    public String getTypeName() {
        return App.getResourceString(R.string.str_table_lamp);
    }

    @Override
    public int getDeviceType() {
        // 28 is 0x1C, matching the class suffix.
        return 28;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return R.drawable.icon_tablelight;
    }

    @Override
    public int getCapabilityFlags() {
        return 0x20000000;
    }

    @Override
    public int getProtocolVersion() {
        return 6;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Code 10 is paired with the CCT label here, whereas the magnetic CCT type uses 4 for the
        // same label.
        arrayList.add(new ListValueItem(10, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        // Returns null, not an empty list, whatever flag is passed in.
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public String getModelName() {
        return App.getResourceString(R.string.str_table_lamp);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
