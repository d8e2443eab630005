/*
 * Reuses the type 6 controller as device type 39 with the wiring type fixed at 4, and replaces its
 * scene tabs. The tab choice follows the wiring type: 4 yields separate colour and warm tabs, and
 * other values yield a single RGBW tab. The dynamic tab plus DeviceUiFactory's mic and music tabs
 * always come last.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.DynamicModeFragment;
import com.welrerio.wifi.RgbDiyFragment;
import com.welrerio.wifi.RgbFragment;
import com.welrerio.wifi.RgbwControlFragment;
import com.welrerio.wifi.RgbwFragment;
import com.welrerio.wifi.Device.DeviceUiFactory;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGBW_0x27 extends Ctrl_Mini_RGBW_0x06 {
  public Ctrl_Mini_RGBW_0x27(DeviceInfo deviceInfo) {
    super(deviceInfo);
  }

  @Override
  public int getDeviceType() {
    return 39;
  }

  @Override
  public int getWiringType() {
    return 4;
  }

  @Override
  public ArrayList<TabItem> getSceneItems(boolean showMusicTab) {
    ArrayList<TabItem> items = new ArrayList<>();
    // Branches on getWiringType, which this class overrides, instead of on getWiringMode as the
    // parent's version does, so the stored wiring mode has no effect on the tabs here.
    if (getWiringType() == 4) {
      BaseFragment rgbFragment;
      if ("wifi".equals("blev2")) {
        rgbFragment = new RgbFragment();
      }
      else {
        rgbFragment = new RgbDiyFragment();
      }
      items.add(new TabItem(rgbFragment, R.string.tab_name_colors, R.drawable.sel_img_tab_color));
      items.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_cct));
    } else {
      BaseFragment fragment;
      if ("wifi".equals("blev2")) {
        fragment = new RgbwControlFragment();
      }
      else {
        fragment = new RgbwFragment();
      }
      items.add(new TabItem(fragment, R.string.tab_name_colors, R.drawable.sel_img_tab_color));
    }
    items.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
    DeviceUiFactory.addMicAndMusicTabs(items, showMusicTab);
    return items;
  }
}
