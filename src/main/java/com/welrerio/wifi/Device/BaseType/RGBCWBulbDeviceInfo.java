/*
 * Maps colour, colour-temperature and brightness requests onto the lamp's device state. That state
 * is either a DeviceState2StandardLamp, driven through its mode, white, blue, green, delay, level
 * and saturation setters, or a plain state whose commandFlag, red, green, blue, cctValue and
 * brightness bytes are written directly. Each setter returns early when deviceState is null,
 * writes the fields, then calls initDevice, which derives the power state from the stored channels
 * unless an acknowledgement is pending. The getters read the same fields back, and
 * getStatusModeType and getBrightnessLabel build on them to pick an RGB, CCT or dynamic display.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;
import android.util.Log;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;

import util.ColorUtils;

public abstract class RGBCWBulbDeviceInfo extends BaseDeviceInfo {
    public RGBCWBulbDeviceInfo(DeviceInfo model) {
        super(model);
    }

    @Override
    public void setCctAndBrightness(int cct, int brightness) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            state.setMode(0x61);
            // White holds brightness as a percent of the total, and blue holds the total as a
            // percent of 255. For cct 100 and brightness 155 the total is 255, so white becomes
            // round(60.78) = 61 and blue becomes 100. With both inputs 0, 0f / 0 is NaN and
            // Math.round gives 0, so white and blue both end up 0.
            int total = brightness + cct;
            state.setWhite(Math.round(brightness * 1f / total * 100));
            state.setBlue((int) (total / 255.0 * 100.0));
            state.setGreen(0x0f);
            state.setDelay(0);
            state.setLevel(0);
            state.setSaturation(0);
        } else {
            // The plain state keeps both white values raw and zeroes the colour bytes, so with
            // either value non-zero getStatusModeType reports CCT.
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.red = 0;
            this.deviceState.green = 0;
            this.deviceState.blue = 0;
            this.deviceState.cctValue = (byte) cct;
            this.deviceState.brightness = (byte) brightness;
        }
        initDevice();
    }

    @Override
    public void setRgbColor(int rgbColor) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            float[] hsv = new float[3];
            Color.colorToHSV(rgbColor, hsv);
            state.setMode(0x61);
            // Hue in degrees goes to delay, saturation times 100 to level, and value times 100 to
            // saturation, each truncated; pure red gives 0, 100 and 100. White and blue are
            // cleared, so getBrightness and getCctValue read 0 and the lamp counts as RGB.
            state.setDelay((int) hsv[0]);
            state.setLevel((int) (hsv[1] * 100));
            state.setSaturation((int) (hsv[2] * 100));
            state.setGreen(240);
            state.setWhite(0);
            state.setBlue(0);
        } else {
            int r = Color.red(rgbColor);
            int g = Color.green(rgbColor);
            int b = Color.blue(rgbColor);
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.red = (byte) r;
            this.deviceState.green = (byte) g;
            this.deviceState.blue = (byte) b;
            this.deviceState.cctValue = 0;
            this.deviceState.brightness = 0;
        }
        initDevice();
    }

    @Override
    public void setBrightness(int brightness) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            state.setMode(0x61);
            // White at 100 lets getBrightness read the whole blue percentage back. A brightness of
            // 128 stores blue (int) 50.2 = 50, and getBrightness returns ceil(255 * 50 / 100) =
            // 128.
            state.setWhite(100);
            state.setBlue((int) (brightness / 255.0 * 100.0));
            state.setDelay(0);
            state.setLevel(0);
            state.setSaturation(0);
            state.setGreen(0x0f);
        } else {
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.brightness = (byte) brightness;
            this.deviceState.red = 0;
            this.deviceState.green = 0;
            this.deviceState.blue = 0;
            this.deviceState.cctValue = 0;
        }
        initDevice();
    }

    @Override
    public int getRgbColor() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            float[] hsv = new float[3];
            // This undoes setRgbColor's storage, but the truncation there means the colour read
            // back can differ slightly from the one that was set.
            hsv[0] = state.getDelay();
            hsv[1] = (float) (((double) state.getLevel()) / 100);
            hsv[2] = (float) (((double) state.getSaturation()) / 100);
            return Color.HSVToColor(hsv);
        }
        return Color.rgb(
                this.deviceState.red & 0xff,
                this.deviceState.green & 0xff,
                this.deviceState.blue & 0xff
        );
    }

    @Override
    public int getBrightness() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            // White is scaled to 0..255 and multiplied by the blue percent. White 61 and blue 100
            // give ceil(155.55) = 156, so a request of cct 100 and brightness 155 reads back as
            // 156.
            double awhite = state.getWhite() * 255 / (double) 100;
            int v = (int) Math.ceil((awhite * state.getBlue()) / 100);
            return v;
        }
        return this.deviceState.brightness & 0xff;
    }

    @Override
    public void setCctValue(int value) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            state.setMode(0x61);
            state.setGreen(15);
            state.setWhite(0);
            state.setBlue((int) (value / 255.0 * 100.0));
            state.setDelay(0);
            state.setLevel(0);
            state.setSaturation(0);
        } else {
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.cctValue = (byte) value;
            this.deviceState.brightness = 0;
        }
        initDevice();
    }

    @Override
    public int getCctValue() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            int b = getBrightness();
            // The cct part is blue scaled to 0..255 minus the brightness. Blue 100 and brightness
            // 156 give 255 - 156 = 99. After setBrightness(128), 127.5 - 128 = -0.5, which
            // truncates to 0.
            double blue = state.getBlue() * 255 / (double) 100 - b;
            return (int) blue;
        }
        return (this.deviceState.cctValue & 0xff);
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
        // Five flag values count as static output, split into RGB or CCT below; any other flag is
        // dynamic.
        if ((getStateFlag() == 0x61) || (getStateFlag() == 0x62) || (getStateFlag() == 0x63)
                || (getStateFlag() == -95) || (getStateFlag() == -94)) {
            // no white channel in use means the lamp shows a colour
            if (getCctValue() <= 0 && getBrightness() <= 0) {
                return StatusModeType.StatusModeType_RGB;
            }
            return StatusModeType.StatusModeType_CCT;
        } else {
            return StatusModeType.StatusModeType_Dynamic;
        }
    }

    @Override
    protected void initDevice() {
        if (null == this.deviceState) {
            return;
        }
        // While an acknowledgement is pending the power state is left alone, so setters still
        // update the fields but do not toggle power.
        if (isWaitingForAck()) {
            return;
        }
        boolean on = true;
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            // A standard lamp counts as on when the HSV value (stored via setSaturation) or blue
            // is non-zero. A plain state is on when any of the five channel bytes is non-zero.
            on = state.getSaturation() != 0 || state.getBlue() != 0;
        } else {
            on = this.deviceState.red != 0 || this.deviceState.green != 0 || this.deviceState.blue != 0 || this.deviceState.cctValue != 0 || this.deviceState.brightness != 0;
        }
        setPowerState(on);
    }

    @Override
    public String getBrightnessLabel() {
        if (null == this.deviceState) {
            return "Offline";
        }
        StatusModeType type = getStatusModeType();
        // Only the RGB and CCT types produce a label; the dynamic type falls through to the empty
        // string.
        switch (type) {
            case StatusModeType_RGB: {
                int rgb = getRgbColor();
                float brightness = ColorUtils.getBrightness(rgb);
                brightness *= 100;
                return App.getInstance().getString(R.string.str_Brightness) + Math.round(brightness) + "%";
            }
            case StatusModeType_CCT: {
                int warmValue = 0;
                int coolValue = 0;
                if (this.deviceState instanceof DeviceState2StandardLamp) {
                    DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
                    coolValue = getBrightness();
                    // This uses the same split as getBrightness and getCctValue. The label is
                    // (warm + cool) / 255 as a percent, so 99 + 156 shows 100%.
                    warmValue = (int) (state.getBlue() * 255 / (double) 100 - coolValue);
                } else {
                    warmValue = this.deviceState.cctValue & 0xff;
                    coolValue = this.deviceState.brightness & 0xff;
                }
                float brightness = warmValue + coolValue;
                brightness /= 255;
                Log.e("getBrightness", "warm = " + warmValue + ",cool = " + coolValue + ",brightness = " + brightness);
                return App.getInstance().getString(R.string.str_Brightness) + Math.round(brightness * 100) + "%";
            }
        }
        return "";
    }
}
