/*
 * Supplies the settings of a plain RGB controller with device type code 51, most of whose answers
 * depend on getLedVersion(). An acknowledgement is awaited below version 7 and channel settings
 * exist from 6. Wiring can be chosen from 8 up to 10, 11 onward counts as advanced, and versions
 * above 3 are enabled by default. CCT support comes from a per-MAC preference only when channel
 * settings exist. The sorting type sits in the high nibble of extraCount, and the timer actions
 * are RGB and function only.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.ColorCapable;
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

public class Ctrl_Mini_RGB_0x33 extends RGBDeviceInfo
  implements RgbSupported, ChannelDevice, aa.SwitchableDeviceInfo, ColorCapable {
  public Ctrl_Mini_RGB_0x33(DeviceInfo deviceInfo) {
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
    // Versions 0–6 wait for an acknowledgement; 7 and later do not.
    return getLedVersion() < 7;
  }

  @Override
  public boolean isAdvancedLed() {
    return getLedVersion() >= 11;
  }

  @Override
  public boolean isCctAble() {
    // From LED version 6 channel settings exist and the stored per-MAC preference decides; older
    // devices always report CCT as supported.
    if (hasChannelSettings()) return AppPrefs.getInstance().isCctAble33(getMacAddress());
    return true;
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
    return 51;
  }

  @Override
  public void saveSortingType(int sortingType) {
    // Only the high nibble changes; for example extraCount 0x02 with sorting type 1 becomes 0x12.
    this.deviceState.extraCount = (this.deviceState.extraCount & 0xF) + (sortingType << 4);
  }

  @Override
  public int getSortingType() {
    return (this.deviceState.extraCount & 0xF0) >> 4;
  }

  @Override
  public boolean isWiringSelectable() {
    // Example: version 9 can select wiring and version 7 cannot; 11 or higher cannot because it
    // counts as advanced.
    if (isAdvancedLed()) return false;
    return getLedVersion() >= 8;
  }

  @Override
  public int getCapabilityFlags() {
    return 268435456;
  }

  @Override
  public boolean isEnabledByDefault() {
    // Version 4 and above are enabled by default; 3 and below are not.
    return getLedVersion() > 3;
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
    // Wiring values 1–3 in getWiringValues match these three orders one for one.
    items.add(new ucPopupWiringSetting.ListItemValue(1, "RGB"));
    items.add(new ucPopupWiringSetting.ListItemValue(2, "GRB"));
    items.add(new ucPopupWiringSetting.ListItemValue(3, "BRG"));
    return items;
  }

  @Override
  public boolean hasChannelSettings() {
    return getLedVersion() >= 6;
  }

  @Override
  public ArrayList<Integer> getWiringValues() {
    ArrayList<Integer> values = new ArrayList<>();
    values.add(Integer.valueOf(1));
    values.add(Integer.valueOf(2));
    values.add(Integer.valueOf(3));
    return values;
  }
}
