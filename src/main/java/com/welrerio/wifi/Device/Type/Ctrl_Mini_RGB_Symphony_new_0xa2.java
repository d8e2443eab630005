/*
 * Base controller for the newer symphony family. It fixes identity and capability values, chooses
 * the settings and tab activities, and builds the timer actions and the tab list the UI shows.
 * Subclasses here override getDeviceType and reuse getModelName, which formats whatever type they
 * return, so the name tracks the subclass. The only mutable state it adds is the colour-order
 * flag. The only version-dependent answers are isWaitingForAck and isHighVersion, both read from
 * the LED version.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.CctControlDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBNewSymphonyDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;
import com.welrerio.wifi.activity.NewSymphony.fragment.CustomModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.FunctionModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.MusicModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.SceneModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.SettledModeFragment;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGB_Symphony_new_0xa2 extends RGBNewSymphonyDeviceInfo implements ChannelDevice, CctControlDevice {
    public Ctrl_Mini_RGB_Symphony_new_0xa2(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public boolean supportsVersion5Features() {
        return false;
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
        return 162;
    }

    /**
     * True for LED versions below 4 and false from 4 upwards; for example, version 2 makes this
     * true and makes isHighVersion true as well.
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
        return 0;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    /**
     * A version above 1 counts as high, so 1 gives false and 2 gives true. The A3 subclass and the
     * classes built on it replace this with a constant false.
     */
    @Override
    public boolean isHighVersion() {
        return getLedVersion() > 1;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    /** Whether the strip's colour order includes the white channel (the 12 four-channel orders). */
    private boolean useRgbwSort;

    /**
     * Only stores the flag, which starts false on a new object. Within this class nothing but
     * isUseRgbwSort reads it.
     */
    public void setUseRgbwSort(boolean useRgbwSort) {
        this.useRgbwSort = useRgbwSort;
    }

    public boolean isUseRgbwSort() {
        return useRgbwSort;
    }

    @Override
    public boolean isChannelSupported() {
        return true;
    }

    @Override
    public Class<?> getSettingActivityClass() {
        return NewSymphonyActivity.class;
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    /**
     * Five tabs are always present (fixed, function, custom, scenes, music), and the warm tab is
     * appended only when isSoundEnabled is true. Unlike the A3 family there is no static colourful
     * or camera tab, and the scenes tab appears only here.
     */
    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new SettledModeFragment(), R.string.tab_name_fixed, R.drawable.sel_img_tab_fixed));
        arrayList.add(new TabItem(new FunctionModeFragment(), R.string.tab_name_rbm, R.drawable.sel_img_tab_rbm));
        arrayList.add(new TabItem(new CustomModeFragment(), R.string.tab_name_customize, R.drawable.sel_img_tab_customize));
        arrayList.add(new TabItem(new SceneModeFragment(), R.string.text_Scenes, R.drawable.sel_img_tab_scene));
        arrayList.add(new TabItem(new MusicModeFragment(), R.string.tab_name_music, R.drawable.sel_img_tab_music_new));
        if (isSoundEnabled()) {
            arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_warm));
        }
        return arrayList;
    }

    @Override
    public String getModelName() {
        // Appends the device type in upper-case hexadecimal inside brackets: 162 becomes "A2", so
        // the name ends in "(A2)". Integer.toHexString adds no leading zeros.
        return App.getInstance().getString(R.string.device_type_name_new_symphony) + "(" + Integer.toHexString(getDeviceType()).toUpperCase() + ")";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
