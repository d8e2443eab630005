/*
 * Handles a lamp that can show a colour and a white channel at the same time. A
 * DeviceState2StandardLamp keeps the colour as HSV through setDelay, setLevel and setSaturation,
 * and the white level through setBlue, with setGreen chosen by whether the other part is active. A
 * plain state keeps red, green, blue, cctValue and coolWhite bytes. Every setter ends with
 * initDevice, which derives power from the stored colour and white values unless an
 * acknowledgement is pending; getBrightnessLabel reports the colour and white shares separately.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;

import util.ColorUtils;

public abstract class RGBWBothDeviceInfo extends BaseDeviceInfo {
    public RGBWBothDeviceInfo(DeviceInfo model) {
        super(model);
    }

    @Override
    public void setCctAndBrightness(int cct, int brightness) {
        if (null == this.deviceState) {
            return;
        }
        this.deviceState.commandFlag = (byte) 0x61;
        // The cct/brightness ratio is converted to a colour and stored through setRgbColor; no
        // white value is written here.
        int rgbColor = ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0, 1, 2000, 9000, cct * 1f / (cct + brightness)));
        setRgbColor(rgbColor);
        // setRgbColor already calls initDevice, so this second call recomputes the same power
        // state.
        initDevice();
    }

    @Override
    public void setRgbColor(int rgbColor) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            state.setMode(0x61);

            float[] hsv = new float[3];
            Color.colorToHSV(rgbColor, hsv);
            state.setDelay((int) hsv[0]);
            state.setLevel((int) (hsv[1] * 100));
            state.setSaturation((int) (hsv[2] * 100));

            state.setMode(0x61);
            // Green is 90 while a white level is stored and 240 otherwise, so colour and white can
            // be active together. setCctValue makes the same choice from the colour side.
            state.setGreen(state.getBlue() != 0 ? 90 : 240);
        } else {
            deviceState.commandFlag = (byte) 0x61;
            int r = Color.red(rgbColor);
            int g = Color.green(rgbColor);
            int b = Color.blue(rgbColor);
            this.deviceState.red = (byte) (r);
            this.deviceState.green = (byte) (g);
            this.deviceState.blue = (byte) (b);
            // Only the colour bytes and coolWhite change, so cctValue keeps the white part as it
            // was.
            this.deviceState.coolWhite = (byte) 240;
        }
        initDevice();
    }

    @Override
    public void setBrightness(int brightness) {
        if (null == this.deviceState) {
            return;
        }
        this.deviceState.commandFlag = (byte) 0x61;
        // Brightness b becomes the grey rgb(b, b, b), which setRgbColor stores as a colour.
        setRgbColor(Color.rgb(brightness, brightness, brightness));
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
            hsv[0] = state.getDelay();
            hsv[1] = (float) (((double) state.getLevel()) / 100);
            hsv[2] = (float) (((double) state.getSaturation()) / 100);
            return Color.HSVToColor(hsv);
        }
        return Color.rgb(
                deviceState.red & 0xff,
                deviceState.green & 0xff,
                deviceState.blue & 0xff);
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
    public void setCctValue(int value) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            state.setMode(0x61);
            state.setWhite(0);
            // White is cleared and blue holds the white level as a percent of 255; a value of 200
            // stores (int) 78.43 = 78.
            state.setBlue((int) (value / 255.0 * 100.0));
            // With a colour value stored, green is 90, matching setRgbColor; with none it is 0x0f.
            if (state.getSaturation() != 0) {
                state.setGreen(90);
            } else {
                state.setGreen(0x0f);
            }
        } else {
            this.deviceState.commandFlag = (byte) 0x61;
            this.deviceState.cctValue = (byte) value;
            this.deviceState.coolWhite = (byte) 0x0f;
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
            // getBrightness is not overridden here, so this subtracts the base class value from
            // blue scaled to 0..255.
            int b = getBrightness();
            double blue = state.getBlue() * 255 / (double) 100 - b;
            return (int) blue;
        }
        return (this.deviceState.cctValue & 0xff);
    }

    @Override
    protected void initDevice() {
        if (null == this.deviceState) {
            return;
        }
        if (isWaitingForAck()) {
            return;
        }
        boolean on = true;
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp state = (DeviceState2StandardLamp) deviceState;
            // The lamp is on when either the colour value or the white level is non-zero.
            on = state.getSaturation() != 0 || state.getBlue() != 0;
        } else {
            // The brightness byte is not part of the plain-state test here, unlike in
            // RGBCWBulbDeviceInfo.
            on = this.deviceState.red != 0 || this.deviceState.green != 0 || this.deviceState.blue != 0 || this.deviceState.cctValue != 0;
        }
        setPowerState(on);
    }

    @Override
    public String getBrightnessLabel() {
        if (null == this.deviceState) {
            return "Offline";
        }

        int rgb = getRgbColor();
        float rgbBrightness = ColorUtils.getBrightness(rgb);

        // W is getCctValue / 255 as a percent, so a cct value of 255 shows W: 100%.
        float wBrightness = getCctValue();
        wBrightness = wBrightness / 255;

        return "RGB: " + Math.round(rgbBrightness * 100) + "%" + ", W: " + Math.round(wBrightness * 100) + "%";
    }

    @Override
    public StatusModeType getStatusModeType() {
        if (null == this.deviceState) {
            return StatusModeType.StatusModeType_NONE;
        }
        // Static flags give the combined type, so the colour and white parts are shown together
        // rather than chosen between.
        if ((getStateFlag() == 0x61) || (getStateFlag() == 0x62) || (getStateFlag() == 0x63)) {
            return StatusModeType.StatusModeType_RGB_W_Both;
        } else {
            return StatusModeType.StatusModeType_Dynamic;
        }
    }
}
