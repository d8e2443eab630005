/*
 * Extends A3 with device type 169, the A7 tab order plus the optional warm tab, and a static check
 * for this type. The inherited getModelName yields a name ending in "(A9)".
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.FragmentCamera;
import com.welrerio.wifi.StaticColorfulFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.CustomModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.FunctionModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.MusicModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.SettledModeFragment;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGB_Symphony_new_0xA9
        extends Ctrl_Mini_RGB_Symphony_new_0xA3 {

    public Ctrl_Mini_RGB_Symphony_new_0xA9(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 169;
    }

    /**
     * Same order as A7, then the warm tab last when isSoundEnabled is true, giving six or seven
     * tabs.
     */
    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new SettledModeFragment(), R.string.tab_name_fixed, R.drawable.sel_img_tab_fixed));
        arrayList.add(new TabItem(new FunctionModeFragment(), R.string.tab_name_rbm, R.drawable.sel_img_tab_rbm));
        arrayList.add(new TabItem(StaticColorfulFragment.newInstance(), R.string.tab_name_static_colorful, R.drawable.sel_img_tab_static_colorful));
        arrayList.add(new TabItem(new MusicModeFragment(), R.string.tab_name_music, R.drawable.sel_img_tab_music_new));
        arrayList.add(new TabItem(new CustomModeFragment(), R.string.tab_name_customize, R.drawable.sel_img_tab_customize));
        arrayList.add(new TabItem(new FragmentCamera(), R.string.tab_name_camera, R.drawable.sel_img_tab_camera));
        if (isSoundEnabled()) {
            arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_warm));
        }
        return arrayList;
    }

    /**
     * Needs both the class match and a device type of exactly 169, so a subclass that overrides
     * getDeviceType fails the test even though instanceof passes. Null returns false before any
     * method is called.
     */
    public static boolean isMiniSymphonyNew0xA9(BaseDeviceInfo baseDeviceInfo) {
        return baseDeviceInfo != null && (baseDeviceInfo instanceof Ctrl_Mini_RGB_Symphony_new_0xA9) && baseDeviceInfo.getDeviceType() == 169;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
