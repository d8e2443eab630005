/*
 * Describes an RGB plus CCT mini controller whose behaviour depends on a wiring mode and on a
 * wiring byte in DeviceState. The high nibble of that byte holds the wiring type and the low
 * nibble holds the sorting type, unless the state is a DeviceState2StandardLamp, which stores
 * sorting itself. In wiring mode 4 the colour and white channels exclude each other: each setter
 * zeroes the other group, and the brightness label, status mode and capability flags are worked
 * out from whichever group is lit. The scene tabs also vary by mode.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.ColorCapable;
import aa.ColorTempDeviceType;
import aa.CctControlDevice;
import aa.RgbSupported;
import aa.RgbcwDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBCWBothDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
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

import app.light.CctFragment;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_Mini_RGBCW_0x07 extends RGBCWBothDeviceInfo implements ColorTempDeviceType, RgbcwDevice, RgbSupported, ChannelDevice, CctControlDevice, ColorCapable {
    public Ctrl_Mini_RGBCW_0x07(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getBrightnessLabel() {
        if (deviceState == null) {
            return "Offline";
        }
        // In mode 4 the label adds the rounded CCT and brightness percentages, for example 128 and
        // 64 give 50 + 25 = 75%. When both are zero it falls back to the brightness of the RGB
        // colour.
        if (getWiringMode() == 4) {
            float brightnessRatio = ColorUtils.getBrightness(getRgbColor());
            float round = Math.round((getCctValue() * 100.0f) / 255.0f) + Math.round((getBrightness() * 100.0f) / 255.0f);
            if (round > 0.0f) {
                return App.getInstance().getString(R.string.str_Brightness) + Math.round(round) + "%";
            }
            return App.getInstance().getString(R.string.str_Brightness) + Math.round(brightnessRatio * 100.0f) + "%";
        }
        return super.getBrightnessLabel();
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB_CCT;
    }

    @Override
    public int getDefaultWiringType() {
        // Returns 7; on the legacy-protocol path, getSymphonyTypes also gives its "RGB / CCT"
        // entry the code 7.
        return 7;
    }

    @Override
    public int getDeviceType() {
        return 7;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return 2131231127;
    }

    @Override
    public void saveWiringType(int i) {
        // i is shifted without masking, so it must be 0 to 15 to stay inside the high nibble; with
        // wiring 0x25 and i = 3 the result is 0x30 + 0x5 = 0x35.
        DeviceState deviceState = this.deviceState;
        // high nibble: wiring type, low nibble: wiring sort
        deviceState.wiring = (i << 4) + (deviceState.wiring & 0xf);
    }

    @Override
    public void saveSortingType(int i) {
        DeviceState deviceState = this.deviceState;
        // Standard-lamp states keep the sort in their own field. For other states the low nibble
        // is replaced, so wiring 0x35 with i = 2 becomes 0x30 + 2 = 0x32, and i must stay within 0
        // to 15.
        if (deviceState instanceof DeviceState2StandardLamp) {
            ((DeviceState2StandardLamp) deviceState).setWiringSort(i);
        } else {
            deviceState.wiring = (deviceState.wiring & 0xf0) + i;
        }
    }

    @Override
    public void setCctAndBrightness(int warm, int cold) {
        // Writes the fields directly instead of going through the overridden setters: warm goes
        // into cctValue, cold into brightness, and the command flag is set to 97.
        deviceState.commandFlag = (byte) 97;
        deviceState.cctValue = (byte) warm;
        deviceState.brightness = (byte) cold;
        if (getWiringMode() == 4) {
            // super is used so that clearing RGB in mode 4 does not re-enter this class's
            // setRgbColor override, which would zero the values just written.
            super.setRgbColor(0);
        }
    }

    @Override
    public boolean isWiringSelectable() {
        return true;
    }

    @Override
    public void setRgbColor(int i) {
        super.setRgbColor(i);
        // In mode 4 setting a colour zeroes both white values. The super calls skip this class's
        // overrides, which would otherwise zero the colour again right away.
        if (getWiringMode() == 4) {
            super.setCctValue(0);
            super.setBrightness(0);
        }
    }

    @Override
    public void setBrightness(int i) {
        super.setBrightness(i);
        // The super call clears RGB without entering the overridden setRgbColor, which would in
        // turn zero the brightness just set.
        if (getWiringMode() == 4) {
            super.setRgbColor(0);
        }
    }

    @Override
    public void setCctValue(int i) {
        super.setCctValue(i);
        if (getWiringMode() == 4) {
            super.setRgbColor(0);
        }
    }

    @Override
    public boolean isExtendedVersion() {
        // LED version 3 and above counts as extended; isLegacyVersion returns the exact opposite.
        return getLedVersion() >= 3;
    }

    @Override
    public ArrayList<SymphonyICTypeItem> getSymphonyTypes() {
        ArrayList<SymphonyICTypeItem> arrayList = new ArrayList<>();
        SymphonyICTypeItem item;
        // Both protocols list "RGB & CCT" as code 5; only the "RGB / CCT" entry differs, with code
        // 4 on the new protocol and 7 otherwise.
        if (getModuleType().isNewProtocol()) {
            arrayList.add(new SymphonyICTypeItem(5, "RGB & CCT", 0, 0, 0, 0, 0));
            item = new SymphonyICTypeItem(4, "RGB / CCT", 0, 0, 0, 0, 0);
        } else {
            arrayList.add(new SymphonyICTypeItem(5, "RGB & CCT", 0, 0, 0, 0, 0));
            item = new SymphonyICTypeItem(7, "RGB / CCT", 0, 0, 0, 0, 0);
        }
        arrayList.add(item);
        return arrayList;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getCapabilityFlags() {
        // The flag set depends only on whether the wiring mode is 4.
        return getWiringMode() == 4 ? 1006632960 : 1040187392;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.type_rgbcw_ctrl);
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
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean z) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        if (getWiringMode() == 5) {
            // The two literals are never equal, so the negated test always picks RgbDiyFragment in
            // mode 5; every other mode gets RgbwFragment.
            BaseFragment rgbFragment = (!"wifi".equals("blev2") ? new RgbDiyFragment() : new RgbFragment());
            arrayList.add(new TabItem(rgbFragment, R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        } else {
            arrayList.add(new TabItem(new RgbwFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        }
        // The CCT and dynamic tabs are always added after the colour tab; the mic and music tabs
        // are then appended by the factory according to z.
        arrayList.add(new TabItem(new CctFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        DeviceUiFactory.addMicAndMusicTabs(arrayList, z);
        return arrayList;
    }

    @Override
    public boolean supportsColorMode() {
        return true;
    }

    @Override
    public int getWiringType() {
        // Takes the high nibble of the wiring byte, so 0x35 gives 3, the reverse of
        // saveWiringType.
        return (deviceState.wiring & 0xf0) >> 4;
    }

    @Override
    public boolean isLegacyVersion() {
        return !isExtendedVersion();
    }

    @Override
    public StatusModeType getStatusModeType() {
        if (deviceState == null) {
            return StatusModeType.StatusModeType_NONE;
        }
        if (getWiringMode() == 4) {
            // With flags 97 to 99 in mode 4, the mode is CCT if either white value rounds to at
            // least 1%. A raw value of 1 gives 0.39, which rounds to 0, while 2 gives 0.78, which
            // rounds to 1. Otherwise the mode is RGB, and any other flag falls through to Dynamic.
            if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
                int round = Math.round((getCctValue() * 100.0f) / 255.0f);
                int round2 = Math.round((getBrightness() * 100.0f) / 255.0f);
                return (round > 0 || round2 > 0) ? StatusModeType.StatusModeType_CCT : StatusModeType.StatusModeType_RGB;
            }
        } else if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
            return StatusModeType.StatusModeType_RGB;
        }
        return StatusModeType.StatusModeType_Dynamic;
    }

    @Override
    public ArrayList<Integer> getWiringValues() {
        // Offers wiring values 1 to 5 in ascending order; mode 4 and mode 5 are the two values
        // this class treats specially.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(1));
        arrayList.add(Integer.valueOf(2));
        arrayList.add(Integer.valueOf(3));
        arrayList.add(Integer.valueOf(4));
        arrayList.add(Integer.valueOf(5));
        return arrayList;
    }

    @Override
    public ArrayList<ucPopupWiringSetting.ListItemValue> getWiringItems() {
        // Fifteen channel orders with ids 1 to 15, all of which fit in a four-bit nibble of the
        // wiring byte.
        ArrayList<ucPopupWiringSetting.ListItemValue> arrayList = new ArrayList<>();
        arrayList.add(new ucPopupWiringSetting.ListItemValue(1, "RGBCW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(2, "GRBCW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(3, "BRGCW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(4, "RGBWC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(5, "GRBWC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(6, "BRGWC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(7, "WRGBC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(8, "WGRBC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(9, "WBRGC"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(10, "CRGBW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(11, "CGRBW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(12, "CBRGW"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(13, "WCRGB"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(14, "WCGRB"));
        arrayList.add(new ucPopupWiringSetting.ListItemValue(15, "WCBRG"));
        return arrayList;
    }

    @Override
    public int getSortingType() {
        DeviceState deviceState = this.deviceState;
        // Reads sorting the same way saveSortingType writes it, with a standard-lamp getter or the
        // low nibble, so 0x32 gives 2.
        if (deviceState instanceof DeviceState2StandardLamp) {
            return ((DeviceState2StandardLamp) deviceState).getWiringSort();
        }
        return deviceState.wiring & 0xf;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        // Timer actions RGB, CCT and Function use codes 2, 4 and 5; the CCT code matches the 0x62
        // controller's.
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
        arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
        arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
        return arrayList;
    }
}
