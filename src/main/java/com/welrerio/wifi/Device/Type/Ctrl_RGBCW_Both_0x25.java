/*
 * Models a dual RGB-plus-white controller whose behaviour depends on a selectable wiring type,
 * numbered 1 to 7 as listed by getSymphonyTypes. For LED version 1 or below, or when there is no
 * device state, getWiringType and saveWiringType keep that number in the parent; otherwise they
 * keep it in deviceState.extraCount, so the two methods must stay in step. The setters, the
 * brightness label, the scene tabs, the timer actions and the capability flags all switch on
 * getWiringType. Setters write into the shared deviceState and update the power state themselves
 * only when isWaitingForAck is false, which is from LED version 7 on.
 */
package com.welrerio.wifi.Device.Type;

import aa.ChannelDevice;
import aa.CctControlDevice;
import aa.ColorTempDeviceType;
import aa.RgbcwDevice;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBCWBothDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyICTypeItem;

import util.ColorUtils;

import java.util.ArrayList;

import y9.TabItem;

public class Ctrl_RGBCW_Both_0x25 extends RGBCWBothDeviceInfo implements ColorTempDeviceType, RgbcwDevice, ChannelDevice, CctControlDevice {

    /**
     * Each wiring type maps to a fixed flag word, and wiring type 1 or any unlisted value falls to
     * 0.
     */
    @Override
    public int getCapabilityFlags() {
        switch (getWiringType()) {
            case 2:
                return 536870912;
            case 3:
                return 268435456;
            case 4:
                return 419430400;
            case 5:
                return 1040187392;
            case 6:
                return 402653184;
            case 7:
                return 1006632960;
            default:
                return 0;
        }
    }

    public Ctrl_RGBCW_Both_0x25(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public int getDeviceType() {
        return 37;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_rgbcw);
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_Controller);
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public boolean isDualMode() {
        return true;
    }

    @Override
    public boolean supportsPower() {
        return true;
    }

    @Override
    public int getSupportedModes() {
        return 2131231127;
    }

    @Override
    public boolean isRemoteControllable() {
        return true;
    }

    /**
     * Mirrors getWiringType, so the value goes where that getter reads it back: through the parent
     * for old LED versions or missing state, and into deviceState.extraCount otherwise.
     */
    @Override
    public void saveWiringType(int wiringType) {
        if (getLedVersion() <= 1 || deviceState == null) {
            super.saveWiringType(wiringType);
        } else {
            deviceState.extraCount = wiringType;
        }
    }

    /**
     * Builds a new list on each call, with the combined RGB and white types first; the numbers in
     * the first argument match the cases switched on elsewhere in this class.
     */
    @Override
    public ArrayList<SymphonyICTypeItem> getSymphonyTypes() {
        ArrayList<SymphonyICTypeItem> arrayList = new ArrayList<>();
        arrayList.add(new SymphonyICTypeItem(5, "RGB & CCT", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(7, "RGB / CCT", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(4, "RGB & W", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(6, "RGB / W", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(3, "RGB", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(2, "CCT", 0, 0, 0, 0, 0));
        arrayList.add(new SymphonyICTypeItem(1, "DIM", 0, 0, 0, 0, 0));
        return arrayList;
    }

    @Override
    public boolean isWaitingForAck() {
        // Below LED version 7 this returns true, and the setters in this class then skip their own
        // setPowerState call.
        return this.getLedVersion() < 7;
    }

    @Override
    public int getWiringType() {
        // LED version 1 or lower, and a missing state, both fall back to the wiring type the
        // parent stores.
        if (getLedVersion() <= 1 || deviceState == null) {
            return super.getWiringType();
        }
        return deviceState.extraCount;
    }

    @Override
    public void setBrightness(int brightness) {
        if (deviceState == null) {
            return;
        }
        // Every setter in this class sets commandFlag to 97 first; clearing the CCT byte leaves
        // only the brightness level, so brightness 200 on wiring 2 ends with cct 0 and brightness
        // 200.
        deviceState.commandFlag = 97;
        deviceState.cctValue = 0;
        // On RGB (3) and RGB & W (4) wiring the level is expressed as a grey colour, so brightness
        // 128 sends rgb(128,128,128) through setRgbColor.
        switch (getWiringType()) {
            case 3:
            case 4:
                setRgbColor(Color.rgb(brightness, brightness, brightness));
                break;
            default:
                deviceState.brightness = (byte) brightness;
                break;
        }
        // Power follows the level: 0 turns the device off and any positive level turns it on.
        if (!isWaitingForAck()) {
            setPowerState(brightness > 0);
        }
    }

    @Override
    public void setCctAndBrightness(int cct, int bright) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = 97;
        switch (getWiringType()) {
            case 3:
            case 4:
                float f = cct;
                // For wirings 3 and 4 the white mix becomes a colour: the share of cct in cct plus
                // bright, from 0 to 1, goes to mapRange with the 2000 to 9000 range, and the
                // result goes to kelvinToColor; cct 100 with bright 100 gives a share of 0.5.
                setRgbColor(ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0f, 1f, 2000f, 9000f, (f * 1.0f) / (f + bright))));
                break;
            default:
                // Other wirings store both bytes directly, and the cast keeps only the low eight
                // bits, so 300 becomes 44.
                deviceState.cctValue = (byte) cct;
                deviceState.brightness = (byte) bright;
                break;
        }
        if (!isWaitingForAck()) {
            // The device counts as on when either value is positive.
            setPowerState(!(cct <= 0 && bright <= 0));
        }
    }

    @Override
    public String getBrightnessLabel() {
        if (deviceState == null) {
            return "Offline";
        }
        switch (getWiringType()) {
            case 1:
                // DIM wiring shows whichever white byte is higher; masking with 0xff makes a
                // stored 200 read as 200 rather than -56, and 200 shows round(78.4) = 78%.
                if ((deviceState.cctValue.byteValue() & 0xff) > (deviceState.brightness.byteValue() & 0xff)) {
                    return "" + App.getInstance().getString(R.string.str_Brightness) + Math.round((deviceState.cctValue.byteValue() & 0xff) * 100.f / 255f) + "%";
                }
                return "" + App.getInstance().getString(R.string.str_Brightness) + Math.round((deviceState.brightness.byteValue() & 0xff) * 100.f / 255f) + "%";
            case 2: {
                // CCT wiring sums both bytes before scaling, so 100 plus 100 shows 78%, and a sum
                // above 255 shows more than 100%.
                return "" + App.getInstance().getString(R.string.str_Brightness) + Math.round(100.f*(((deviceState.cctValue.byteValue() & 0xff) + (deviceState.brightness.byteValue() & 0xff)) / 255.0f)) + "%";
            }
            case 3: {
                return "" + App.getInstance().getString(R.string.str_Brightness) + Math.round(100.f * ColorUtils.getBrightness(getRgbColor())) + "%";
            }
            case 4: {
                return "RGB: " + Math.round(100.f * ColorUtils.getBrightness(getRgbColor())) + "%, W: "
                        + Math.round((deviceState.cctValue.byteValue() & 0xff) * 100.f / 255f) + "%";
            }
            case 5: {
                float rgbOc = (float) ColorUtils.getBrightness(getRgbColor());
                // Uses the same sum as the CCT case, shown next to the colour brightness.
                float otherOc = ((deviceState.cctValue.byteValue() & 0xff) + (deviceState.brightness.byteValue() & 0xff)) / 255.0f;
                return "RGB: " + Math.round(100.f * rgbOc) + "%, CCT: "
                        + Math.round(100.f * otherOc) + "%";
            }
            default: {
                // Wirings 6 and 7, and any other value, show all three parts, reading the CCT byte
                // as W and the brightness byte as C.
                return "RGB: " + Math.round(100.f * ColorUtils.getBrightness(getRgbColor())) + "%, W: "
                        + Math.round((deviceState.cctValue.byteValue() & 0xff) * 100.f / 255f) + "%, "
                        + "C: " + Math.round((deviceState.brightness.byteValue() & 0xff) * 100.f / 255f) + "%";
            }
        }
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForRGB.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        // Wiring 4 gets colour and warm tabs, 3 gets colour and CCT tabs, 2 gets CCT tabs only and
        // 1 gets cool tabs; 5, 6, 7 and any other value get the dynamic CCT set.
        switch (getWiringType()) {
            case 4: {
                return DeviceUiFactory.createColorWarmTabs(isForBulk, false, getTabOptions());
            }
            case 3: {
                return DeviceUiFactory.createColorCctTabs(isForBulk, false, getTabOptions());
            }
            case 2: {
                return DeviceUiFactory.createCctTabs(getTabOptions());
            }
            case 1: {
                return DeviceUiFactory.createCoolTabs(getTabOptions());
            }
            default: {
                return DeviceUiFactory.createCctDynamicTabs(isForBulk, getTabOptions());
            }
        }
    }

    @Override
    public boolean hasWiringTypes() {
        return true;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // The timer actions offered are brightness only for 1, CCT only for 2, RGB and function
        // for 3, and RGB, warm and function for 4; every other wiring gets RGB, CCT and function.
        switch (getWiringType()) {
            case 1:
                arrayList.add(new ListValueItem(7, App.getInstance().getString(R.string.TIMER_Edit_Action_brightness)));
                break;
            case 2:
                arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
                break;
            case 3:
                arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
                arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
                break;
            case 4:
                arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
                arrayList.add(new ListValueItem(3, App.getInstance().getString(R.string.TIMER_Edit_Action_Warm)));
                arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
                break;
            default:
                arrayList.add(new ListValueItem(2, App.getInstance().getString(R.string.TIMER_Edit_Action_RGB)));
                arrayList.add(new ListValueItem(4, App.getInstance().getString(R.string.TIMER_Edit_Action_CCT)));
                arrayList.add(new ListValueItem(5, App.getInstance().getString(R.string.TIMER_Edit_Action_Function)));
                break;
        }
        return arrayList;
    }

}
