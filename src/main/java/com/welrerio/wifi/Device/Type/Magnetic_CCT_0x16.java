/*
 * Describes the magnetic colour-temperature light with fixed answers: its localized type and model
 * names, type code 22, a drawable resource id, flag word 0x20000000 and protocol version 2. It
 * opens ActivityTabForBulb, offers a single CCT timer action, never waits for an acknowledgement
 * and reports itself ready. State handling comes from CCTDeviceInfo.
 */
package com.welrerio.wifi.Device.Type;

import aa.ColorTempDeviceType;
import aa.CctControlDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.CCTDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Magnetic_CCT_0x16 extends CCTDeviceInfo implements ColorTempDeviceType, CctControlDevice {
    public Magnetic_CCT_0x16(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_magnetic);
    }

    @Override
    public int getDeviceType() {
        // 22 is 0x16 in decimal, the hex code carried in the class name.
        return 22;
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
        // Only bit 29 is set in this word, whereas the dimmable magnetic type returns 0.
        return 0x20000000;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // Code 4 is paired with the CCT label, while TableLamp_CCT_0x1C pairs the same label with
        // code 10.
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean withScenes) {
        // Returns null rather than an empty list whatever the flag, so iterating the result
        // directly throws NullPointerException.
        return null;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForBulb.class;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_CCT_magnetic);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
