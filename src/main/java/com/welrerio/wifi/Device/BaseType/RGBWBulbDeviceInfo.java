/*
 * Holds the shared colour logic for RGBW bulbs. Each of the four setters sets commandFlag 97 and
 * writes channel bytes into deviceState, and the colour and CCT getters read those bytes back
 * masked with 255, so stored values above 127 come back unsigned. RGB and white exclude each
 * other: setRgbColor clears cctValue, so a non-zero cctValue marks white mode for the label and
 * the status mode. setCctAndBrightness and setBrightness both go through setRgbColor and then
 * initDevice. setRgbColor and setCctValue switch power themselves only when isWaitingForAck is
 * true.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import util.ColorUtils;

public abstract class RGBWBulbDeviceInfo extends BaseDeviceInfo {
    public RGBWBulbDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void setRgbColor(int i10) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.commandFlag = (byte) 97;
        int red = Color.red(i10);
        int green = Color.green(i10);
        int blue = Color.blue(i10);
        this.deviceState.red = (byte) red;
        this.deviceState.green = (byte) green;
        this.deviceState.blue = (byte) blue;
        this.deviceState.cctValue = (byte) 0;
        this.deviceState.brightness = (byte) 0;
        // Power follows the colour here only for devices that report isWaitingForAck: black
        // (0x000000) switches off, and any non-zero channel switches on.
        if (isWaitingForAck()) {
            setPowerState((red == 0 && green == 0 && blue == 0) ? false : true);
        }
    }

    @Override
    public void setCctValue(int i10) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.commandFlag = (byte) 97;
        DeviceState deviceState = this.deviceState;
        // Values above 127 wrap to negative bytes, e.g. 200 is stored as -56, and getCctValue
        // reads 200 back.
        deviceState.cctValue = (byte) i10;
        deviceState.brightness = (byte) 0;
        if (isWaitingForAck()) {
            setPowerState(i10 > 0);
        }
    }

    @Override
    public void setCctAndBrightness(int i10, int i11) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.commandFlag = (byte) 97;
        float f = i10;
        // Map the warm/cold ratio onto a 2000K..9000K colour temperature
        setRgbColor(ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0.0f, 1.0f, 2000.0f, 9000.0f, f * 1.0f / (f + i11))));
        initDevice();
    }

    @Override
    public int getCctValue() {
        if (this.deviceState == null) {
            return 0;
        }
        return this.deviceState.cctValue.byteValue() & 255;
    }

    @Override
    public int getRgbColor() {
        if (this.deviceState == null) {
            return 0;
        }
        return Color.rgb(this.deviceState.red.byteValue() & 255, this.deviceState.green.byteValue() & 255, this.deviceState.blue.byteValue() & 255);
    }

    @Override
    public String getBrightnessLabel() {
        if (this.deviceState == null) {
            return "Offline";
        }
        int cctValue = getCctValue();
        // Example: cctValue 128 gives 128 / 255 = 0.502, shown as 50%. With cctValue 0 the level
        // comes from the colour instead.
        float k10 = cctValue > 0 ? cctValue / 255.0f : ColorUtils.getBrightness(getRgbColor());
        return App.getInstance().getString(R.string.str_Brightness) + Math.round(k10 * 100.0f) + '%';
    }

    @Override
    public void setBrightness(int i10) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.commandFlag = (byte) 97;
        // Expects 0..255. The grey colour makes setRgbColor store the same level in all three
        // channels.
        setRgbColor(Color.rgb(i10, i10, i10));
        initDevice();
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        if (this.deviceState == null) {
            return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
        }
        // Flags 97 to 99 are static colour states, and any other flag counts as dynamic.
        return (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) ? getCctValue() > 0 ? BaseDeviceInfo.StatusModeType.StatusModeType_Warm : BaseDeviceInfo.StatusModeType.StatusModeType_RGB : BaseDeviceInfo.StatusModeType.StatusModeType_Dynamic;
    }
}
