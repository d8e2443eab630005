/*
 * Supplies the settings and UI lists of an RGB plus white controller with device type code 72,
 * built on the plain RGB base class. It packs the wiring and sorting types into extraCount and
 * keeps colour and CCT exclusive in wiring mode 2. It also offers the same symphony types, timer
 * actions and wiring choices as the type 6 controller. CCT support is instead read per device from
 * app preferences keyed by MAC address. Channel settings are always offered, and DeviceUiFactory
 * builds the scene tabs according to whether the wiring mode is 3.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.ColorCapable;
import aa.CctControlDevice;
import aa.RgbSupported;
import aa.RgbcwDevice;
import aa.SwitchableDeviceInfo;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyICTypeItem;
import com.welrerio.wifi.UserControl.ucPopupWiringSetting;

import java.util.ArrayList;

import app.util.AppPrefs;

import y9.TabItem;

public class Ctrl_Mini_RGBW_Mic_0x48
  extends RGBDeviceInfo
  implements aa.RgbcwDevice, aa.RgbSupported, aa.ChannelDevice, aa.CctControlDevice,
  ColorCapable, aa.SwitchableDeviceInfo
{
  public Ctrl_Mini_RGBW_Mic_0x48(DeviceInfo deviceInfo) {
    super(deviceInfo);
  }

  @Override
  public boolean isDimmable() {
    return true;
  }

  @Override
  public boolean isOverseas() {
    return true;
  }

  @Override
  public boolean isRgbSupported() {
    return true;
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean isWiringSelectable() {
    // Selectable only below LED version 4, the point where isAdvancedLed turns true.
    return !isAdvancedLed();
  }

  @Override
  public boolean isWaitingForAck() {
    return false;
  }

  @Override
  public String getModelName() {
    return App.getInstance().getString(R.string.select_device_ufo);
  }

  @Override
  public int getWiringType() {
    // A DeviceState2StandardLamp carries the wiring type in its hue; any other state carries it in
    // the low nibble of extraCount, so 0x26 gives 6.
    if (this.deviceState instanceof DeviceState2StandardLamp) return ((DeviceState2StandardLamp)this.deviceState).getHue();
    return this.deviceState.extraCount & 0xF;
  }

  @Override
  public int getSupportedModes() {
    return 2131231127;
  }

  @Override
  public void saveWiringType(int wiringType) {
    if (this.deviceState instanceof DeviceState2StandardLamp) {
      ((DeviceState2StandardLamp)this.deviceState).setHue(wiringType);
    } else {
      // Keeps the sorting nibble and adds the new type unmasked, so only values 0–15 leave it
      // intact; for example 0x20 with 4 gives 0x24.
      this.deviceState.extraCount = (this.deviceState.extraCount & 0xF0) + wiringType;
    }
  }

  @Override
  public void saveSortingType(int sortingType) {
    // Writing sorting type 2 into 0x04 gives 0x24; the wiring nibble is kept.
    this.deviceState.extraCount = (this.deviceState.extraCount & 0xF) + (sortingType << 4);
  }

  @Override
  public int getSortingType() {
    return (this.deviceState.extraCount & 0xF0) >> 4;
  }

  @Override
  public int getDefaultWiringType() {
    return 6;
  }

  @Override
  public int getCapabilityFlags() {
    // Wiring mode 2 alone yields the other flag set.
    if (getWiringMode() == 2) {
      return 402653184;
    }
    return 419430400;
  }

  @Override
  public void setRgbColor(int rgb) {
    super.setRgbColor(rgb);
    // In mode 2 a colour change clears CCT via super, since the CCT override here would clear the
    // colour again.
    if (getWiringMode() == 2) {
      super.setCctValue(0);
    }
  }

  @Override
  public void setBrightness(int brightness) {
    super.setBrightness(brightness);
    // Brightness changes in mode 2 clear CCT the same way.
    if (getWiringMode() == 2) {
      super.setCctValue(0);
    }
  }

  @Override
  public void setCctValue(int cctValue) {
    super.setCctValue(cctValue);
    // The reverse rule: a CCT change in mode 2 clears the colour, again via super so the new CCT
    // is kept.
    if (getWiringMode() == 2) {
      super.setRgbColor(0);
    }
  }

  protected void initDevice() {
    throw new AbstractMethodError();
  }

  @Override
  public boolean isAdvancedLed() {
    // Advanced from LED version 4, which also ends wiring selection.
    return getLedVersion() >= 4;
  }

  @Override
  public boolean isCctAble() {
    // The answer depends on a preference stored per MAC address, not on the device state.
    return AppPrefs.getInstance().isCctAble33(getMacAddress());
  }

  @Override
  public ArrayList<SymphonyICTypeItem> getSymphonyTypes() {
    ArrayList<SymphonyICTypeItem> types = new ArrayList<>();
    // The same two layouts either way; isVersion11Plus devices number them 3 and 2, others 4 and
    // 6.
    if (isVersion11Plus()) {
      types.add(new SymphonyICTypeItem(3, "RGB & W", 0, 0, 0, 0, 0));
      types.add(new SymphonyICTypeItem(2, "RGB / W", 0, 0, 0, 0, 0));
    } else {
      types.add(new SymphonyICTypeItem(4, "RGB & W", 0, 0, 0, 0, 0));
      types.add(new SymphonyICTypeItem(6, "RGB / W", 0, 0, 0, 0, 0));
    }
    return types;
  }

  @Override
  public int getProtocolVersion() {
    return 1;
  }

  @Override
  public Class<?> getDeviceClass() {
    return ActivityTabForRGB.class;
  }

  @Override
  public ArrayList<TabItem> getSceneItems(boolean showMusicTab) {
    ArrayList<TabItem> items = new ArrayList<>();
    // The factory builds the whole tab list, and its flag is true only in wiring mode 3.
    return DeviceUiFactory.createColorWarmMusicTabs(showMusicTab, getWiringMode() == 3);
  }

  @Override
  public ArrayList<ListValueItem> getListValueItems() {
    ArrayList<ListValueItem> items = new ArrayList<>();
    // Mode 3 offers one RGBW action, while other modes offer RGB and warm separately; the function
    // action ends both lists.
    if (getWiringMode() == 3) {
      items.add(new ListValueItem(8, App.getInstance().getString(R.string.TIMER_Edit_Action_RGBW)));
      items.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
    } else {
      items.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
      items.add(new ListValueItem(3, App.getInstance().getString(R.string.TIMER_Edit_Action_Warm)));
      items.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
    }
    return items;
  }

  @Override
  public String getTypeName() {
    return App.getInstance().getString(R.string.default_device_name_Controller);
  }

  @Override
  public ArrayList<Integer> getWiringValues() {
    ArrayList<Integer> values = new ArrayList<>();
    values.add(Integer.valueOf(1));
    values.add(Integer.valueOf(2));
    values.add(Integer.valueOf(3));
    values.add(Integer.valueOf(4));
    return values;
  }

  @Override
  public ArrayList<ucPopupWiringSetting.ListItemValue> getWiringItems() {
    ArrayList<ucPopupWiringSetting.ListItemValue> items = new ArrayList<>();
    items.add(new ucPopupWiringSetting.ListItemValue(1, "RGBW"));
    items.add(new ucPopupWiringSetting.ListItemValue(2, "GRBW"));
    items.add(new ucPopupWiringSetting.ListItemValue(3, "BRGW"));
    return items;
  }

  @Override
  public boolean hasChannelSettings() {
    return true;
  }

  @Override
  public int getDeviceType() {
    return 72;
  }
}
