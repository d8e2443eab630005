/*
 * Describes one controller type for the app. It reports fixed identity and capability values,
 * picks the tab activity and the timer actions, and maps two bytes of the shared deviceState to
 * and from one int. Most methods return constants, while isWaitingForAck and isCctAble depend on
 * the LED version and on a stored per-MAC preference. The combined-value pair reads and writes
 * deviceState, and it has nothing to work on until that state has been set.
 */
package com.welrerio.wifi.Device.Type;

import aa.BeadsDeviceInfo;
import aa.ChannelDevice;
import aa.SwitchableDeviceInfo;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBSymphonyDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import util.HexUtils;

import java.util.ArrayList;

import app.util.AppPrefs;

import y9.TabItem;

/**
 * Unlike the newer controllers in this package, this one builds on RGBSymphonyDeviceInfo, adds the
 * beads, channel and switchable interfaces, and returns an empty scene tab list.
 */
public class Ctrl_Mini_RGB_Symphony_0xa1
        extends RGBSymphonyDeviceInfo
        implements BeadsDeviceInfo, ChannelDevice, SwitchableDeviceInfo {

    public Ctrl_Mini_RGB_Symphony_0xa1(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_Controller);
    }

    @Override
    public boolean isOverseas() {
        return true;
    }

    @Override
    public int getDeviceType() {
        return 161;
    }

    /**
     * True only for LED versions below 4, so a device reporting version 3 waits for an
     * acknowledgement and one reporting 4 or higher does not.
     */
    @Override
    public boolean isWaitingForAck() {
        return getLedVersion() < 4;
    }

    @Override
    public int getSupportedModes() {
        return 2131231127;
    }

    @Override
    public int getCapabilityFlags() {
        return 268435456;
    }

    // Two state bytes read back as a single value
    @Override
    public int getCombinedValue() {
        DeviceState deviceState = this.deviceState;
        // With no state loaded the value reads as 0, which callers cannot tell apart from two zero
        // bytes.
        if (deviceState == null) {
            return 0;
        }
        // coolWhite goes first and brightness second, so setCombinedValue must split the bytes in
        // the same order.
        return HexUtils.bytesToInt(new byte[]{deviceState.coolWhite, this.deviceState.brightness});
    }

    /**
     * Looked up on every call from app preferences keyed by this device's MAC address, so the
     * answer can change without the object being rebuilt.
     */
    @Override
    public boolean isCctAble() {
        return AppPrefs.getInstance().isCctAble33(getMacAddress());
    }

    @Override
    public boolean hasChannelSettings() {
        return true;
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    // Splits the value back into the two state bytes
    @Override
    public void setCombinedValue(int i) {
        DeviceState deviceState = this.deviceState;
        // Without state there is nowhere to store the bytes, so the value is dropped without any
        // error.
        if (deviceState == null) {
            return;
        }
        // Index 0 goes back to coolWhite and index 1 to brightness, the reverse of the packing in
        // getCombinedValue.
        byte[] bArrC = HexUtils.intToBytes(i);
        deviceState.brightness = bArrC[1];
        this.deviceState.coolWhite = bArrC[0];
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    /**
     * Offers two timer actions, with item values 2 and 5; the newer symphony classes return the
     * same pair.
     */
    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        return new ArrayList<>();
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_deviceRGB_Symphony);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }
}
