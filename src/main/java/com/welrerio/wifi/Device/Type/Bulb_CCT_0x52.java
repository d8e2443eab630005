/*
 * Describes the CCT bulb with device type 82 (0x52). It offers only the CCT timer action and no
 * scene tabs, opens ActivityTabForBulb and uses protocol version 2; its colour handling comes from
 * CCTDeviceInfo.
 */
package com.welrerio.wifi.Device.Type;

import aa.CctControlDevice;
import aa.ColorTempDeviceType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.CCTDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Bulb_CCT_0x52 extends CCTDeviceInfo implements ColorTempDeviceType, CctControlDevice {
    public Bulb_CCT_0x52(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Action id 4 is the CCT timer action, the same id the RGBCW bulbs use.
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z10) {
        // Callers get null rather than an empty list, so they must check for it.
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public int getCapabilityFlags() {
        // Only bit 29 is set (0x20000000).
        return 536870912;
    }

    @Override
    public int getDeviceType() {
        return 82;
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
        return App.getInstance().getString(R.string.select_device_CCT_Bulb);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_bulb);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isWaitingForAck() {
        // Never waits for an acknowledgement, so power logic that checks isWaitingForAck takes its
        // no-ack path.
        return false;
    }
}
