/*
 * Same controller as the A3 variant but with device type 164, which the inherited getModelName
 * turns into a name ending in "(A4)". Its only other change is the tab list, where the music tab
 * uses the fragment variant without a microphone. The settings screen, timer actions and
 * high-version flag come from A3.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.FragmentCamera;
import com.welrerio.wifi.StaticColorfulFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.CustomModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.FunctionModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.MusicModeFragmentWithoutMic;
import com.welrerio.wifi.activity.NewSymphony.fragment.SettledModeFragment;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGB_Symphony_new_0xA4
        extends Ctrl_Mini_RGB_Symphony_new_0xA3 {

    public Ctrl_Mini_RGB_Symphony_new_0xA4(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 164;
    }

    /**
     * Tab order and the optional warm tab match A3 exactly, and only the fourth tab differs, so a
     * change to the A3 order has to be repeated here to keep the two aligned.
     */
    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new SettledModeFragment(), R.string.tab_name_fixed, R.drawable.sel_img_tab_fixed));
        arrayList.add(new TabItem(new FunctionModeFragment(), R.string.tab_name_rbm, R.drawable.sel_img_tab_rbm));
        arrayList.add(new TabItem(new CustomModeFragment(), R.string.tab_name_customize, R.drawable.sel_img_tab_customize));
        arrayList.add(new TabItem(new MusicModeFragmentWithoutMic(), R.string.tab_name_music, R.drawable.sel_img_tab_music_new));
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
