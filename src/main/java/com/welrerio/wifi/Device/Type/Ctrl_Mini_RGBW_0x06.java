/*
 * Supplies the app with the fixed capabilities, settings and UI lists of an RGB plus white LED
 * controller with device type code 6, which the 0x20, 0x26 and 0x27 classes extend. The wiring
 * type and the sorting type share the device state's extraCount as its low and high nibble. The
 * exception is a DeviceState2StandardLamp, which keeps the wiring type in its hue instead. Most
 * other answers branch on getWiringMode(). In mode 2 the colour and CCT channels are kept
 * exclusive by clearing one whenever the other is set, and the brightness label and status type
 * rely on that; mode 3 gets separate colour and warm tabs.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.ColorCapable;
import aa.CctControlDevice;
import aa.RgbSupported;
import aa.RgbcwDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBWBothDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.DynamicModeFragment;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyICTypeItem;
import com.welrerio.wifi.RgbDiyFragment;
import com.welrerio.wifi.RgbFragment;
import com.welrerio.wifi.RgbwFragment;
import com.welrerio.wifi.UserControl.ucPopupWiringSetting;

import util.ColorUtils;

import app.light.WarmFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGBW_0x06
  extends RGBWBothDeviceInfo
  implements RgbcwDevice, RgbSupported, ChannelDevice, aa.CctControlDevice, aa.ColorCapable
{
  public Ctrl_Mini_RGBW_0x06(DeviceInfo deviceInfo) {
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
    // Wiring can be chosen only while getLedVersion() is below 4, because isAdvancedLed turns true
    // from version 4 on.
    return !isAdvancedLed();
  }

  @Override
  public boolean isWaitingForAck() {
    return false;
  }

  @Override
  public String getModelName() {
    return App.getInstance().getString(R.string.type_rgbw_ctrl);
  }

  @Override
  public int getWiringType() {
    // Reads from the same place saveWiringType writes to, so both must keep treating a
    // DeviceState2StandardLamp as holding the wiring type in its hue.
    if (this.deviceState instanceof DeviceState2StandardLamp)
    {
      return ((DeviceState2StandardLamp)this.deviceState).getHue();
    }
    // Example: extraCount 0x36 gives wiring type 6 here and sorting type 3 from getSortingType.
    return this.deviceState.extraCount & 0xF;
  }

  @Override
  public int getSupportedModes() {
    return 2131231127;
  }

  // low nibble of extraCount holds the wiring type, high nibble the sorting type
  @Override
  public void saveWiringType(int wiringType) {
    if (this.deviceState instanceof DeviceState2StandardLamp) {
      ((DeviceState2StandardLamp)this.deviceState).setHue(wiringType);
    } else {
      // The high nibble is kept and wiringType is added without a mask, so it must stay in 0–15;
      // for example 0x35 with 6 becomes 0x36, leaving sorting type 3 intact.
      this.deviceState.extraCount = (this.deviceState.extraCount & 0xF0) + wiringType;
    }
  }

  @Override
  public void saveSortingType(int sortingType) {
    // Keeps the low wiring nibble and adds sortingType shifted into bits 4–7; for example
    // extraCount 0x06 with sorting type 3 becomes 0x36. Values above 15 set bits that
    // getSortingType masks off.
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
    // Only wiring mode 2 changes the flag set; every other mode, including 3, returns the same
    // value.
    if (getWiringMode() == 2) {
      return 402653184;
    }
    return 419430400;
  }

  @Override
  public void setRgbColor(int rgb) {
    super.setRgbColor(rgb);
    // In wiring mode 2 colour and CCT are exclusive, so a new colour zeroes CCT. super.setCctValue
    // is used because this class's override would in turn zero the colour just set.
    if (getWiringMode() == 2) {
      super.setCctValue(0);
    }
  }

  @Override
  public String getBrightnessLabel() {
    // With no device state the label is Offline, and no mode or channel value is read.
    if (this.deviceState == null) return "Offline";
    if (getWiringMode() == 2) {
      float rgbBrightness = ColorUtils.getBrightness(getRgbColor());
      float cctBrightness = getCctValue() / 255.0F;
      // CCT is on a 0–255 scale, so 128 gives 0.502 and shows as 50%. A non-zero CCT wins because
      // in mode 2 each setter zeroes the other channel.
      if (cctBrightness > 0.0F) {
        return App.getInstance().getString(R.string.str_Brightness) + Math.round(cctBrightness * 100.0F) + "%";
      }
      return App.getInstance().getString(R.string.str_Brightness) + Math.round(rgbBrightness * 100.0F) + "%";
    }
    return super.getBrightnessLabel();
  }

  @Override
  public void setBrightness(int brightness) {
    super.setBrightness(brightness);
    // Like a colour change, a brightness change in mode 2 clears CCT, so the label then shows the
    // colour brightness.
    if (getWiringMode() == 2) {
      super.setCctValue(0);
    }
  }

  @Override
  public void setCctValue(int cctValue) {
    super.setCctValue(cctValue);
    // Setting CCT in mode 2 clears the colour through super, so that the colour override does not
    // zero the CCT just stored.
    if (getWiringMode() == 2) {
      super.setRgbColor(0);
    }
  }

  @Override
  public boolean isAdvancedLed() {
    return getLedVersion() >= 4;
  }

  @Override
  public ArrayList<SymphonyICTypeItem> getSymphonyTypes() {
    ArrayList<SymphonyICTypeItem> types = new ArrayList<>();
    // Both branches offer the same two layouts with RGB & W first, but isVersion11Plus devices
    // number them 3 and 2 while others use 4 and 6.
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
    // Mode 3 gets separate colour and warm tabs and any other mode gets one combined RGBW tab; the
    // dynamic tab and DeviceUiFactory's mic and music tabs follow in every mode.
    if (getWiringMode() == 3) {
      BaseFragment rgbFragment;
      if ("wifi".equals("blev2")) {
        rgbFragment = new RgbFragment();
      } else {
        rgbFragment = new RgbDiyFragment();
      }
      items.add(new TabItem(rgbFragment, R.string.tab_name_colors, R.drawable.sel_img_tab_color));
      items.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_cct));
    } else {
      items.add(new TabItem(new RgbwFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
    }
    items.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
    DeviceUiFactory.addMicAndMusicTabs(items, showMusicTab);
    return items;
  }

  /**
   * The timer action list: wiring mode 3 offers combined RGBW, other modes offer separate RGB and
   * warm actions.
   */
  @Override
  public ArrayList<ListValueItem> getListValueItems() {
    ArrayList<ListValueItem> items = new ArrayList<>();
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
  public CandleSupportedType getCandleSupportedType() {
    return CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB_WARM;
  }

  @Override
  public String getTypeName() {
    return App.getInstance().getString(R.string.default_device_name_Controller);
  }

  /**
   * In wiring mode 2, flags 97–99 count as warm when the CCT value rounds above 0%; otherwise
   * they count as RGB. In other modes, flags 97–99 count as both. Any other
   * flag counts as dynamic.
   */
  @Override
  public BaseDeviceInfo.StatusModeType getStatusModeType() {
    if (this.deviceState == null) {
      return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
    }
    if (getWiringMode() == 2) {
      // Example: CCT 1 gives round(0.39) = 0 and counts as RGB; CCT 2 gives round(0.78) = 1 and
      // counts as Warm.
      int warmIntValue = Math.round(getCctValue() * 100.0F / 255.0F);
      if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
        if (warmIntValue > 0) {
          return BaseDeviceInfo.StatusModeType.StatusModeType_Warm;
        }
        return BaseDeviceInfo.StatusModeType.StatusModeType_RGB;
      }
      return BaseDeviceInfo.StatusModeType.StatusModeType_Dynamic;
    }
    if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
      return BaseDeviceInfo.StatusModeType.StatusModeType_RGB_W_Both;
    }
    return BaseDeviceInfo.StatusModeType.StatusModeType_Dynamic;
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
  public int getDeviceType() {
    return 6;
  }
}
