/*
 * Describes one controller device type to the app with fixed answers: its type code, protocol
 * version, flags and readiness. Its model and type names are localized strings fetched through the
 * application instance, and it opens the bulb tab activity. It adds no fields of its own, so all
 * device state and its handling come from CCTDeviceInfo.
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

public class Ctrl_CCT_0x62 extends CCTDeviceInfo implements ColorTempDeviceType, CctControlDevice {
    public Ctrl_CCT_0x62(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public boolean isOverseas() {
        return true;
    }

    @Override
    public int getDeviceType() {
        return 98;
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
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_CCT_CTRL);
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
    public boolean isReady() {
        return true;
    }

    @Override
    public int getCapabilityFlags() {
        return 536870912;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(final boolean z) {
        return null;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // Offers exactly one timer action, code 4, labelled with the CCT action string; the same
        // label carries code 10 on the 0x09 ceiling type, so the code and not the label identifies
        // the action.
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        return arrayList;
    }
}
