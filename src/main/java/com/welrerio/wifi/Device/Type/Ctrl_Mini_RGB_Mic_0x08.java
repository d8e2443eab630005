/*
 * Supplies the settings of a plain RGB controller with device type code 8 whose answers do not
 * vary with LED version, unlike the type 51 model. Wiring is always selectable, channel settings
 * are always offered, and no acknowledgement is awaited. CCT support is read per device from a
 * preference keyed by MAC address. The sorting type is kept in the high nibble of extraCount. The
 * wiring choices are the colour orders RGB, GRB and BRG, and the timer actions are RGB and
 * function.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.RgbSupported;
import aa.SwitchableDeviceInfo;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.UserControl.ucPopupWiringSetting;

import java.util.ArrayList;

import app.util.AppPrefs;

import y9.TabItem;

public class Ctrl_Mini_RGB_Mic_0x08 extends RGBDeviceInfo implements aa.RgbSupported, ChannelDevice, aa.SwitchableDeviceInfo {
  public Ctrl_Mini_RGB_Mic_0x08(DeviceInfo deviceInfo) {
    super(deviceInfo);
  }

  protected void initDevice() {
    throw new AbstractMethodError();
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean isOverseas() {
    return true;
  }

  @Override
  public boolean isWaitingForAck() {
    return false;
  }

  @Override
  public boolean isCctAble() {
    // The answer comes from stored preferences for this MAC address, without the LED-version check
    // that the type 51 model has.
    return AppPrefs.getInstance().isCctAble33(getMacAddress());
  }

  @Override
  public String getModelName() {
    return App.getInstance().getString(R.string.select_device_rgb);
  }

  @Override
  public int getSupportedModes() {
    return 2131231127;
  }

  @Override
  public int getDeviceType() {
    return 8;
  }

  @Override
  public void saveSortingType(int sortingType) {
    // The wiring nibble below is kept; for example extraCount 0x03 with sorting type 2 becomes
    // 0x23, and getSortingType reads back 2.
    this.deviceState.extraCount = (this.deviceState.extraCount & 0xF) + (sortingType << 4);
  }

  @Override
  public int getSortingType() {
    return (this.deviceState.extraCount & 0xF0) >> 4;
  }

  @Override
  public boolean isWiringSelectable() {
    // Selectable on every device of this type, whatever its LED version.
    return true;
  }

  @Override
  public int getCapabilityFlags() {
    return 268435456;
  }

  @Override
  public Class<?> getDeviceClass() {
    return ActivityTabForRGB.class;
  }

  @Override
  public ArrayList<TabItem> getSceneItems(boolean showMusicTab) {
    ArrayList<TabItem> items = new ArrayList<>();
    return items;
  }

  @Override
  public ArrayList<ListValueItem> getListValueItems() {
    ArrayList<ListValueItem> items = new ArrayList<>();
    // Two actions are listed, RGB with value 2 and function with value 5, and there is no warm
    // action.
    items.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
    items.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
    return items;
  }

  @Override
  public String getTypeName() {
    return App.getInstance().getString(R.string.default_device_name_Controller);
  }

  @Override
  public boolean isRgbSupported() {
    return true;
  }

  @Override
  public int getProtocolVersion() {
    return 1;
  }

  @Override
  public ArrayList<ucPopupWiringSetting.ListItemValue> getWiringItems() {
    ArrayList<ucPopupWiringSetting.ListItemValue> items = new ArrayList<>();
    items.add(new ucPopupWiringSetting.ListItemValue(1, "RGB"));
    items.add(new ucPopupWiringSetting.ListItemValue(2, "GRB"));
    items.add(new ucPopupWiringSetting.ListItemValue(3, "BRG"));
    return items;
  }

  @Override
  public boolean hasChannelSettings() {
    return true;
  }
}
