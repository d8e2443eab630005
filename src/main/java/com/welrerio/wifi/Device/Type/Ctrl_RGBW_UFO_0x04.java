/*
 * Models an RGBW controller whose setters each write a full channel set into the shared
 * deviceState: a colour, a CCT value, a warm and cool pair, or a colour with a warm level, zeroing
 * every channel the call does not set. Each setter does nothing when there is no device state and
 * sets commandFlag to 97. From LED version 6 on, when isWaitingForAck is false, it also turns
 * power on or off based on the values it wrote. Timer actions are RGBW and function, and the scene
 * tabs are a colour tab, a dynamic tab and the mic and music tabs.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.CctControlDevice;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBWBothDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.DynamicModeFragment;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.RgbwFragment2;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_RGBW_UFO_0x04 extends RGBWBothDeviceInfo implements ChannelDevice, CctControlDevice {

    /**
     * Returns one flag word regardless of LED version.
     */
    @Override
    public int getCapabilityFlags() {
        return 436207616;
    }

    public Ctrl_RGBW_UFO_0x04(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public int getDeviceType() {
        return 4;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_ufo);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_Controller);
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public int getSupportedModes() {
        return 2131231127;
    }

    @Override
    public boolean supportsPower() {
        return true;
    }

    @Override
    public boolean isRemoteControllable() {
        return true;
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public boolean isWaitingForAck() {
        // Uses version 6 as the threshold here, while the RGBCW classes in this package use 7.
        return getLedVersion() < 6;
    }

    @Override
    public void setCctValue(int cct) {
        if (deviceState == null) {
            return;
        }
        // Writing a CCT value clears the brightness byte and the colour, so cct 0 leaves every
        // channel at 0 and, once past the ack check, turns power off.
        deviceState.brightness = 0;
        deviceState.commandFlag = 97;
        deviceState.cctValue = (byte) cct;
        deviceState.red = 0;
        deviceState.green = 0;
        deviceState.blue = 0;
        if (!isWaitingForAck()) {
            setPowerState(cct > 0);
        }
    }

    @Override
    public void setRgbColor(int rgbColor) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = 97;
        // Uses android.graphics.Color to split out the channels, so the alpha byte of rgbColor is
        // ignored.
        int red = Color.red(rgbColor);
        int green = Color.green(rgbColor);
        int blue = Color.blue(rgbColor);
        deviceState.red = (byte) red;
        deviceState.green = (byte) green;
        deviceState.blue = (byte) blue;
        // Colour mode clears both white bytes, so black turns power off whenever power is updated.
        deviceState.cctValue = 0;
        deviceState.brightness = 0;
        if (!isWaitingForAck()) {
            setPowerState(red != 0 || green != 0 || blue != 0);
        }
    }

    /**
     * Sets the warm and the cool white levels (CCT and brightness bytes); the colour is cleared.
     * The device is on if either level is non-zero.
     */
    public void setWarmCoolValues(int warm, int cool) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = 97;
        deviceState.cctValue = (byte) warm;
        deviceState.brightness = (byte) cool;
        deviceState.red = 0;
        deviceState.green = 0;
        deviceState.blue = 0;
        if (!isWaitingForAck()) {
            setPowerState(warm != 0 || cool != 0);
        }
    }

    public void setColorAndWhite(int rgbColor, int warmLevel) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = 97;
        int red = Color.red(rgbColor);
        int green = Color.green(rgbColor);
        int blue = Color.blue(rgbColor);
        deviceState.red = (byte) red;
        deviceState.green = (byte) green;
        deviceState.blue = (byte) blue;
        // Stores the warm level in the CCT byte as setWarmCoolValues does, clears the cool byte,
        // and counts the device as on if any of the four values is non-zero.
        deviceState.cctValue = (byte) warmLevel;
        deviceState.brightness = 0;
        if (!isWaitingForAck()) {
            setPowerState(red != 0 || green != 0 || blue != 0 || warmLevel != 0);
        }
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(8, App.getInstance().getString(R.string.TIMER_Edit_Action_RGBW)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        // Builds a new list on each call; addMicAndMusicTabs appends to that list, and isForBulk
        // is used only there.
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new RgbwFragment2(), (int) R.string.tab_name_colors, (int) R.drawable.sel_img_tab_color));
        arrayList.add(new TabItem(new DynamicModeFragment(), (int) R.string.tab_name_dynamic, (int) R.drawable.sel_img_tab_function));
        DeviceUiFactory.addMicAndMusicTabs(arrayList, isForBulk);
        return arrayList;
    }

}
