/*
 * Drives a colour-only lamp in which every write ends in setRgbColor. setRgbColor stores the
 * colour as HSV on a DeviceState2StandardLamp, or as red, green and blue bytes on a plain state,
 * and then sets power from whether the colour is black. setCctAndBrightness turns a warm/cool
 * ratio into a colour through a kelvin conversion, and setBrightness turns a level into an
 * equal-channel grey, so neither keeps a separate white value. The getters read the stored colour
 * back, and getStatusModeType reports RGB for five flag values and dynamic otherwise.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

import util.ColorUtils;

public abstract class RGBDeviceInfo extends BaseDeviceInfo {
    public RGBDeviceInfo(DeviceInfo model) {
        super(model);
    }

    @Override
    public void setCctAndBrightness(int cct, int brightness) {
        if (null == this.deviceState) {
            return;
        }
        this.deviceState.commandFlag = (byte) 0x61;
        // The share of cct in cct + brightness gives the 0..1 position that is mapped to kelvin.
        int rgbColor = ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0, 1, 2000, 9000, cct * 1f / (cct + brightness)));
        // The resulting colour is stored like any other colour. For cct 50 and brightness 150, the
        // ratio fed to mapRange is 50 / 200 = 0.25.
        setRgbColor(rgbColor);
    }

    @Override
    public void setRgbColor(int rgbColor) {
        if (null == this.deviceState) {
            return;
        }
        int r = Color.red(rgbColor);
        int g = Color.green(rgbColor);
        int b = Color.blue(rgbColor);

        boolean on = true;

        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            float[] hsv = new float[3];
            Color.colorToHSV(rgbColor, hsv);
            // Hue goes to delay, saturation times 100 to level, and value times 100 to saturation.
            // White and blue are zeroed.
            state.setDelay((int) hsv[0]);
            state.setLevel((int) (hsv[1] * 100));
            state.setSaturation((int) (hsv[2] * 100));
            state.setMode(0x61);
            state.setGreen(240);
            state.setWhite(0);
            state.setBlue(0);
        } else {
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.red = (byte) (r);
            this.deviceState.green = (byte) (g);
            this.deviceState.blue = (byte) (b);
            this.deviceState.cctValue = 0;
            this.deviceState.brightness = 0;
        }

        // Power is switched off only for pure black, and is not touched at all while an
        // acknowledgement is pending.
        if (!isWaitingForAck()) {
            if (r == 0 && g == 0 && b == 0) on = false;
            setPowerState(on);
        }
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB;
    }

    @Override
    public int getRgbColor() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            float[] hsv = new float[3];
            // Reads delay, level and saturation back as hue and the two 0..1 fractions, mirroring
            // setRgbColor.
            hsv[0] = state.getDelay();
            hsv[1] = (float) (((double) state.getLevel()) / 100);
            hsv[2] = (float) (((double) state.getSaturation()) / 100);
            return Color.HSVToColor(hsv);
        }
        return Color.rgb(
                this.deviceState.red & 0xff,
                this.deviceState.green & 0xff,
                this.deviceState.blue & 0xff);
    }

    @Override
    public void setBrightness(int brightness) {
        if (null == this.deviceState) {
            return;
        }
        this.deviceState.commandFlag = (byte) 0x61;
        // Brightness b becomes the grey rgb(b, b, b). A value of 0 is black, so setRgbColor turns
        // the lamp off.
        setRgbColor(Color.rgb(brightness, brightness, brightness));
    }

    @Override
    public String getBrightnessLabel() {
        if (null == this.deviceState) {
            return "Offline";
        }

        int rgb = getRgbColor();
        // The label is ColorUtils.getBrightness of the stored colour, scaled by 100 and rounded.
        float brightness = ColorUtils.getBrightness(rgb);
        brightness *= 100;
        return App.getInstance().getString(R.string.str_Brightness) + Math.round(brightness) + "%";
    }

    @Override
    public int getStateFlag() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            return state.getMode();
        }
        return super.getStateFlag();
    }


    @Override
    public StatusModeType getStatusModeType() {
        if (null == this.deviceState) {
            return StatusModeType.StatusModeType_NONE;
        }

        // All five static flag values give RGB; this class has no CCT result.
        if ((getStateFlag() == 0x61) || (getStateFlag() == 0x62) || (getStateFlag() == 0x63)
                || (getStateFlag() == -95) || (getStateFlag() == -94)

        ) {
            return StatusModeType.StatusModeType_RGB;
        } else {
            return StatusModeType.StatusModeType_Dynamic;
        }
    }
}
