/*
 * Extends A3 with device type 167 and a tab list of its own. The inherited getModelName therefore
 * ends in "(A7)", and the settings screen, timer actions and false high-version flag all come from
 * A3.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.FragmentCamera;
import com.welrerio.wifi.StaticColorfulFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.CustomModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.FunctionModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.MusicModeFragment;
import com.welrerio.wifi.activity.NewSymphony.fragment.SettledModeFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGB_Symphony_new_0xA7
        extends Ctrl_Mini_RGB_Symphony_new_0xA3 {

    public Ctrl_Mini_RGB_Symphony_new_0xA7(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 167;
    }

    /**
     * Always exactly six tabs, unlike A3. Static colourful moves up to third, music stays fourth
     * and custom drops to fifth. No warm tab is added, whatever isSoundEnabled returns.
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
        return arrayList;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
