/*
 * Builds on the 0xa2 controller: it changes the device type, turns the high-version flag off,
 * swaps in a different settings screen and gives its own tab list. Everything else, such as the
 * model name, comes from the parent. Since getModelName formats getDeviceType in upper-case hex,
 * 163 yields a name ending in "(A3)". The A4, A6, A7 and A9 classes in turn extend this one and
 * keep whatever they do not override.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.FragmentCamera;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.StaticColorfulFragment;
import com.welrerio.wifi.activity.NewSymphony.SymphonySettingForA3;
import com.welrerio.wifi.activity.NewSymphony.fragment.CustomModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.FunctionModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.MusicModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.SettledModeFragment;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGB_Symphony_new_0xA3
        extends Ctrl_Mini_RGB_Symphony_new_0xa2 {

    public Ctrl_Mini_RGB_Symphony_new_0xA3(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 163;
    }

    /**
     * Returns false regardless of LED version, replacing the parent's rule that a version above 1
     * is high.
     */
    @Override
    public boolean isHighVersion() {
        return false;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }

    @Override
    public Class<?> getSettingActivityClass() {
        return SymphonySettingForA3.class;
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    /**
     * Each call creates fresh fragment instances. Six tabs are always present in this order:
     * fixed, function, custom, music, static colourful and camera. A seventh, the warm tab, is
     * appended last only when isSoundEnabled is true, so the list has six or seven entries.
     */
    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new SettledModeFragment(), R.string.tab_name_fixed, R.drawable.sel_img_tab_fixed));
        arrayList.add(new TabItem(new FunctionModeFragment(), R.string.tab_name_rbm, R.drawable.sel_img_tab_rbm));
        arrayList.add(new TabItem(new CustomModeFragment(), R.string.tab_name_customize, R.drawable.sel_img_tab_customize));
        arrayList.add(new TabItem(new MusicModeFragment(), R.string.tab_name_music, R.drawable.sel_img_tab_music_new));
        arrayList.add(new TabItem(StaticColorfulFragment.newInstance(), R.string.tab_name_static_colorful, R.drawable.sel_img_tab_static_colorful));
        arrayList.add(new TabItem(new FragmentCamera(), R.string.tab_name_camera, R.drawable.sel_img_tab_camera));
        if (isSoundEnabled()) {
            arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_warm));
        }
        return arrayList;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
