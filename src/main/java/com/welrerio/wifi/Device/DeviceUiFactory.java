/*
 * Builds the tab lists for device control screens and maps a numeric device type code to a device
 * class. Each tab builder returns a new list of new TabItem fragments, each with a title string
 * and an icon, and most colour builders end with addMicAndMusicTabs, which appends mic, music and,
 * on API 21 or later, cinema and camera tabs. createDevice picks the concrete device for a code
 * and falls back to TypeNone. changeDeviceType rebuilds a device under a new code and copies its
 * identity and status. The final builders are named entry points that forward to the core builders
 * with fixed arguments.
 */
package com.welrerio.wifi.Device;

import android.os.Build;

import androidx.fragment.app.Fragment;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.Type.Bulb_CCT_0x52;
import com.welrerio.wifi.Device.Type.Bulb_Dim_0x21;
import com.welrerio.wifi.Device.Type.Bulb_RGBCW_0x3B;
import com.welrerio.wifi.Device.Type.Bulb_RGBCW_R120_0x35;
import com.welrerio.wifi.Device.Type.Bulb_RGBW_0x44;
import com.welrerio.wifi.Device.Type.CeilingLight_RGBCW_0x1E;
import com.welrerio.wifi.Device.Type.ChristmasLight_0x10;
import com.welrerio.wifi.Device.Type.ChristmasLight_0x1A;
import com.welrerio.wifi.Device.Type.Ctrl_CCT_0x62;
import com.welrerio.wifi.Device.Type.Ctrl_Ceiling_light_0xe1;
import com.welrerio.wifi.Device.Type.Ctrl_Ceiling_light_Assist_0xe2;
import com.welrerio.wifi.Device.Type.Ctrl_Ceiling_light_CCT_0x09;
import com.welrerio.wifi.Device.Type.Ctrl_Dim_0x41;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBCW_0x07;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBW_0x06;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBW_0x20;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBW_0x26;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBW_0x27;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGBW_Mic_0x48;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_0x33;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Mic_0x08;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_0xa1;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA3;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA4;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA6;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA7;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA9;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.Device.Type.Ctrl_RGBCW_Both_0x25;
import com.welrerio.wifi.Device.Type.Ctrl_RGBW_UFO_0x04;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Device.Type.Downlight_RGBW_0X54;
import com.welrerio.wifi.Device.Type.FillLight0x1D;
import com.welrerio.wifi.Device.Type.FloorLamp_RGBCW_0x0E;
import com.welrerio.wifi.Device.Type.GAON_PlantLight_0x2D;
import com.welrerio.wifi.Device.Type.Magnetic_CCT_0x16;
import com.welrerio.wifi.Device.Type.Magnetic_Dim_0x17;
import com.welrerio.wifi.Device.Type.MirrorLight_0x29;
import com.welrerio.wifi.Device.Type.PlantLight_0x18;
import com.welrerio.wifi.Device.Type.Socket_1c_0x97;
import com.welrerio.wifi.Device.Type.Socket_2Usb_0x19;
import com.welrerio.wifi.Device.Type.SprayLight_0x1B;
import com.welrerio.wifi.Device.Type.Switch_1C_0x93;
import com.welrerio.wifi.Device.Type.Switch_1c_0x0b;
import com.welrerio.wifi.Device.Type.Switch_1c_Watt_0x94;
import com.welrerio.wifi.Device.Type.Switch_2c_0x95;
import com.welrerio.wifi.Device.Type.Switch_4c_0x96;
import com.welrerio.wifi.Device.Type.TableLamp_CCT_0x1C;
import com.welrerio.wifi.FragmentCamera;
import com.welrerio.wifi.FragmentCandleMode;
import com.welrerio.wifi.FragmentMusic2;
import com.welrerio.wifi.FragmentNewMic;
import com.welrerio.wifi.MicFragment;
import com.welrerio.wifi.DynamicModeFragment;
import com.welrerio.wifi.SymphonyModeFragment;
import com.welrerio.wifi.RgbDiyFragment;
import com.welrerio.wifi.RgbwFragment;
import com.welrerio.wifi.RgbFragment;
import com.welrerio.wifi.RgbwControlFragment;

import app.light.CctFragment;
import app.light.CoolFragment;
import app.light.TemperatureFragment;
import app.light.WarmFragment;

import java.util.ArrayList;

import app.camera.CameraFragment;

import y9.TabItem;

public class DeviceUiFactory {
    /**
     * Returns CCT, warm and cool tabs, with a candle tab last only when withCandle is true; every
     * call builds a new list and new fragments, so no instance is shared between screens.
     */
    public static ArrayList<TabItem> createCctTabs(boolean withCandle) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new CctFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_ww));
        arrayList.add(new TabItem(new CoolFragment(), R.string.tab_name_cool, R.drawable.sel_img_tab_c));
        if (withCandle) {
            arrayList.add(new TabItem(new FragmentCandleMode(), R.string.str_candle, R.drawable.sel_img_tab_candle));
        }
        return arrayList;
    }

    /**
     * Returns the cool tab alone, or cool then candle when withCandle is true; createWhiteTabs
     * passes false, so group screens never get the candle.
     */
    public static ArrayList<TabItem> createCoolTabs(boolean withCandle) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(new CoolFragment(), R.string.tab_name_cool, R.drawable.sel_img_tab_c));
        if (withCandle) {
            arrayList.add(new TabItem(new FragmentCandleMode(), R.string.str_candle, R.drawable.sel_img_tab_candle));
        }
        return arrayList;
    }

    /**
     * The order is colour, optional CCT, dynamic, then the shared tail from addMicAndMusicTabs;
     * with withCct false that is six tabs on API 21 or later (colour, dynamic, mic, music, cinema,
     * camera) and four on older versions.
     */
    public static ArrayList<TabItem> createColorCctTabs(boolean micFlag, boolean withCct, boolean reserved) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        if (withCct) {
            // The CCT tab here is TemperatureFragment, whereas createCctTabs and the two dynamic
            // builders below use CctFragment.
            arrayList.add(new TabItem(new TemperatureFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        }
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        addMicAndMusicTabs(arrayList, micFlag);
        return arrayList;
    }

    /**
     * Keeps the same order as createColorCctTabs, but the tail is written inline with MicFragment
     * where addMicAndMusicTabs uses FragmentNewMic.newInstance(false), so changing one tail leaves
     * the other as it was.
     */
    public static ArrayList<TabItem> createColorMusicTabs(boolean reserved, boolean withCct) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        if (withCct) {
            arrayList.add(new TabItem(new TemperatureFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        }
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        arrayList.add(new TabItem(new MicFragment(), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));
        arrayList.add(new TabItem(new FragmentMusic2(), R.string.tab_name_music, R.drawable.sel_img_tab_music));
        // The cinema and camera tabs are only added on API 21 or newer, so tab count and positions
        // differ by platform version and callers should not hard-code tab indices.
        if (Build.VERSION.SDK_INT >= 21) {
            arrayList.add(new TabItem(new CameraFragment(), R.string.tab_name_cinema, R.drawable.sel_img_tab_cinema));
            arrayList.add(new TabItem(new FragmentCamera(), R.string.tab_name_camera, R.drawable.sel_img_tab_camera));
        }
        return arrayList;
    }

    /**
     * Same as createColorCctTabs, except that the dynamic tab is SymphonyModeFragment, still shown
     * under the dynamic title and icon.
     */
    public static ArrayList<TabItem> createSymphonyTabs(boolean micFlag, boolean withCct, boolean reserved) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        if (withCct) {
            arrayList.add(new TabItem(new TemperatureFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        }
        arrayList.add(new TabItem(new SymphonyModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        addMicAndMusicTabs(arrayList, micFlag);
        return arrayList;
    }

    public static ArrayList<TabItem> createColorWarmTabs(boolean micFlag, boolean altLayout, boolean reserved) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        // altLayout true gives one colour tab from createAltColorFragment and no warm tab; false
        // gives the regular colour fragment plus a separate warm tab, so on API 21 or later the
        // list has six or seven tabs.
        if (altLayout) {
            arrayList.add(new TabItem(createAltColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        } else {
            arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
            arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_warm));
        }
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        addMicAndMusicTabs(arrayList, micFlag);
        return arrayList;
    }

    public static ArrayList<TabItem> createColorWarmMusicTabs(boolean reserved, boolean altLayout) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        // The branches are the reverse of createColorWarmTabs: here true gives colour plus warm
        // (with the sel_img_tab_w icon, not sel_img_tab_warm) and false the single alternate
        // colour tab, so moving a caller between the two means inverting the flag.
        if (altLayout) {
            arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
            arrayList.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_w));
        } else {
            arrayList.add(new TabItem(createAltColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        }
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        // As in createColorMusicTabs, this inline tail uses MicFragment rather than
        // FragmentNewMic.
        arrayList.add(new TabItem(new MicFragment(), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));
        arrayList.add(new TabItem(new FragmentMusic2(), R.string.tab_name_music, R.drawable.sel_img_tab_music));
        if (Build.VERSION.SDK_INT >= 21) {
            arrayList.add(new TabItem(new CameraFragment(), R.string.tab_name_cinema, R.drawable.sel_img_tab_cinema));
            arrayList.add(new TabItem(new FragmentCamera(), R.string.tab_name_camera, R.drawable.sel_img_tab_camera));
        }
        return arrayList;
    }

    public static ArrayList<TabItem> createColorCctDynamicTabs(boolean micFlag, boolean reserved) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        // Alternate colour fragment, CctFragment and dynamic, then the shared tail; this differs
        // from createCctDynamicTabs only in which colour fragment comes first.
        arrayList.add(new TabItem(createAltColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        arrayList.add(new TabItem(new CctFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        addMicAndMusicTabs(arrayList, micFlag);
        return arrayList;
    }

    public static ArrayList<TabItem> createCctDynamicTabs(boolean micFlag, boolean reserved) {
        ArrayList<TabItem> arrayList = new ArrayList<>();
        arrayList.add(new TabItem(createColorFragment(), R.string.tab_name_colors, R.drawable.sel_img_tab_color));
        arrayList.add(new TabItem(new CctFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        arrayList.add(new TabItem(new DynamicModeFragment(), R.string.tab_name_dynamic, R.drawable.sel_img_tab_function));
        addMicAndMusicTabs(arrayList, micFlag);
        return arrayList;
    }

    /**
     * Appends mic (FragmentNewMic.newInstance(false)), music and, on API 21 or later, cinema and
     * camera to the caller's list in place, so it must run after the caller's own tabs to keep
     * those first; the list must not be null.
     */
    public static void addMicAndMusicTabs(ArrayList<TabItem> arrayList, boolean micFlag) {
        arrayList.add(new TabItem(FragmentNewMic.newInstance(false), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));
        arrayList.add(new TabItem(new FragmentMusic2(), R.string.tab_name_music, R.drawable.sel_img_tab_music));
        if (Build.VERSION.SDK_INT >= 21) {
            arrayList.add(new TabItem(new CameraFragment(), R.string.tab_name_cinema, R.drawable.sel_img_tab_cinema));
            arrayList.add(new TabItem(new FragmentCamera(), R.string.tab_name_camera, R.drawable.sel_img_tab_camera));
        }
    }

    public static BaseDeviceInfo createDevice(int i, DeviceInfo deviceInfo) {
        // A null deviceInfo is replaced by a new DeviceInfo stamped with i; a non-null one is
        // passed on without its type being set here, so its stored type may differ from i, as when
        // changeDeviceType calls this method.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceType(i);
        }
        // The nested ifs test 32 and 33 first, then 166, 167, 225 and 226, and only then reach the
        // switch; for example, 33 returns Bulb_Dim_0x21 and 32 returns Ctrl_Mini_RGBW_0x20.
        if (i != 32) {
            if (i != 33) {
                if (i == 166) {
                    return new Ctrl_Mini_RGB_Symphony_new_0xA6(deviceInfo);
                }
                if (i == 167) {
                    return new Ctrl_Mini_RGB_Symphony_new_0xA7(deviceInfo);
                }
                if (i == 225) {
                    return new Ctrl_Ceiling_light_0xe1(deviceInfo);
                }
                if (i == 226) {
                    return new Ctrl_Ceiling_light_Assist_0xe2(deviceInfo);
                }
                // Every case returns, so there is no fall-through; a code that is missing here and
                // in the checks above ends in the default.
                switch (i) {
                    case 4:
                        return new Ctrl_RGBW_UFO_0x04(deviceInfo);
                    case 6:
                        return new Ctrl_Mini_RGBW_0x06(deviceInfo);
                    case 7:
                        return new Ctrl_Mini_RGBCW_0x07(deviceInfo);
                    case 8:
                        return new Ctrl_Mini_RGB_Mic_0x08(deviceInfo);
                    case 9:
                        return new Ctrl_Ceiling_light_CCT_0x09(deviceInfo);
                    case 11:
                        return new Switch_1c_0x0b(deviceInfo);
                    case 14:
                        return new FloorLamp_RGBCW_0x0E(deviceInfo);
                    case 16:
                        return new ChristmasLight_0x10(deviceInfo);
                    case 22:
                        return new Magnetic_CCT_0x16(deviceInfo);
                    case 23:
                        return new Magnetic_Dim_0x17(deviceInfo);
                    case 24:
                        return new PlantLight_0x18(deviceInfo);
                    case 25:
                        return new Socket_2Usb_0x19(deviceInfo);
                    case 26:
                        return new ChristmasLight_0x1A(deviceInfo);
                    case 27:
                        return new SprayLight_0x1B(deviceInfo);
                    case 28:
                        return new TableLamp_CCT_0x1C(deviceInfo);
                    case 29:
                        return new FillLight0x1D(deviceInfo);
                    case 30:
                        return new CeilingLight_RGBCW_0x1E(deviceInfo);
                    case 37:
                        return new Ctrl_RGBCW_Both_0x25(deviceInfo);
                    case 38:
                        return new Ctrl_Mini_RGBW_0x26(deviceInfo);
                    case 39:
                        return new Ctrl_Mini_RGBW_0x27(deviceInfo);
                    case 41:
                        return new MirrorLight_0x29(deviceInfo);
                    case 45:
                        return new GAON_PlantLight_0x2D(deviceInfo);
                    case 51:
                        return new Ctrl_Mini_RGB_0x33(deviceInfo);
                    case 53:
                        return new Bulb_RGBCW_R120_0x35(deviceInfo);
                    case 59:
                        return new Bulb_RGBCW_0x3B(deviceInfo);
                    case 65:
                        return new Ctrl_Dim_0x41(deviceInfo);
                    case 68:
                        return new Bulb_RGBW_0x44(deviceInfo);
                    case 72:
                        return new Ctrl_Mini_RGBW_Mic_0x48(deviceInfo);
                    case 82:
                        return new Bulb_CCT_0x52(deviceInfo);
                    case 84:
                        return new Downlight_RGBW_0X54(deviceInfo);
                    case 98:
                        return new Ctrl_CCT_0x62(deviceInfo);
                    case 147:
                        return new Switch_1C_0x93(deviceInfo);
                    case 148:
                        return new Switch_1c_Watt_0x94(deviceInfo);
                    case 149:
                        return new Switch_2c_0x95(deviceInfo);
                    case 150:
                        return new Switch_4c_0x96(deviceInfo);
                    case 151:
                        return new Socket_1c_0x97(deviceInfo);
                    case 161:
                        return new Ctrl_Mini_RGB_Symphony_0xa1(deviceInfo);
                    case 162:
                        return new Ctrl_Mini_RGB_Symphony_new_0xa2(deviceInfo);
                    case 163:
                        return new Ctrl_Mini_RGB_Symphony_new_0xA3(deviceInfo);
                    case 164:
                        return new Ctrl_Mini_RGB_Symphony_new_0xA4(deviceInfo);
                    case 169:
                        return new Ctrl_Mini_RGB_Symphony_new_0xA9(deviceInfo);
                    case 209:
                        return new Digital_Light_0xd1(deviceInfo);
                    // Any other code, such as 12 or 0, yields a TypeNone rather than null, so
                    // every path returns a new device object.
                    default:
                        return new TypeNone(deviceInfo);
                }
            }
            return new Bulb_Dim_0x21(deviceInfo);
        }
        return new Ctrl_Mini_RGBW_0x20(deviceInfo);
    }

    public static BaseDeviceInfo changeDeviceType(BaseDeviceInfo baseDeviceInfo, int i) {
        // Creates the device for the new type i over the DeviceInfo that getDeviceInfo returns,
        // then copies alias, statuses, versions, module type and MAC from the old device; nothing
        // is set on the old object, so callers must switch to the returned one. If getDeviceInfo
        // returns null, createDevice makes a fresh DeviceInfo stamped with i.
        BaseDeviceInfo createDevice = createDevice(i, baseDeviceInfo.getDeviceInfo());
        createDevice.setAlias(baseDeviceInfo.getAlias());
        createDevice.setLocalStatus(baseDeviceInfo.getLocalStatus());
        createDevice.setRemoteStatus(baseDeviceInfo.getRemoteStatus());
        createDevice.setModuleVersion(baseDeviceInfo.getModuleVersion());
        createDevice.setLedVersion(baseDeviceInfo.getLedVersion());
        // getModuleType() is dereferenced here, so a device with no module type throws a
        // NullPointerException before its MAC is copied.
        createDevice.setModuleTypeByName(baseDeviceInfo.getModuleType().moduleId);
        createDevice.setMacAddressValue(baseDeviceInfo.getMacAddress());
        return createDevice;
    }

    // Build flavor check: the "blev2" flavor uses its own color fragments
    private static Fragment createColorFragment() {
        // As written, the two literals differ, so equals is false and every colour tab from this
        // method is an RgbDiyFragment.
        return "wifi".equals("blev2") ? new RgbFragment() : new RgbDiyFragment();
    }

    private static Fragment createAltColorFragment() {
        // The same test here yields RgbwFragment.
        return "wifi".equals("blev2") ? new RgbwControlFragment() : new RgbwFragment();
    }

    // The tab sets by the names the group screen (ActivityTabForRGB) uses. A group has no candle
    // tab, since only a single device knows whether it takes the candle mode.

    /** Colour controllers with a microphone: colour (and CCT where switchable), dynamic, mic... */
    public static ArrayList<TabItem> createMicTabs(boolean showBadge, boolean withCct) {
        // showBadge lands in the reserved parameter and withCct passes through, so the list
        // matches createColorMusicTabs, with MicFragment in the tail.
        return createColorMusicTabs(showBadge, withCct);
    }

    /** Colour controllers: colour (and CCT where switchable), dynamic, mic and music. */
    public static ArrayList<TabItem> createSceneTabs(boolean showBadge, boolean withCct, boolean allOn) {
        // showBadge becomes micFlag and allOn becomes reserved, while withCct decides whether the
        // CCT tab appears.
        return createColorCctTabs(showBadge, withCct, allOn);
    }

    /** Colour and white: one colour tab when calibrated, colour plus warm otherwise. */
    public static ArrayList<TabItem> createCalibrationTabs(boolean showBadge, boolean calibrated, boolean allOn) {
        // calibrated is passed as altLayout; with calibrated false on API 21 or later this gives
        // seven tabs: colour, warm, dynamic, mic, music, cinema, camera.
        return createColorWarmTabs(showBadge, calibrated, allOn);
    }

    /** Devices that share only the white channel. */
    public static ArrayList<TabItem> createWhiteTabs(boolean showBadge, boolean allOn) {
        // The result is the single cool tab whatever the arguments, since the candle tab is forced
        // off.
        return createCoolTabs(false);
    }

    /** Devices that share only colour temperature. */
    public static ArrayList<TabItem> createCctTabs(boolean showBadge, boolean allOn) {
        // With one boolean argument this calls createCctTabs(boolean), which gives CCT, warm and
        // cool with no candle tab.
        return createCctTabs(false);
    }

    /** Devices that share only the colour channels. */
    public static ArrayList<TabItem> createRgbTabs(boolean allOn) {
        // With both flags false there is no CCT tab: colour, dynamic, mic, music, plus cinema and
        // camera on API 21 or later.
        return createColorCctTabs(false, false, allOn);
    }
}
