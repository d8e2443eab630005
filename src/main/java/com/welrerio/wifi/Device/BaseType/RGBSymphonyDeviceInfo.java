/*
 * Stores a colour in a symphony lamp's state. A DeviceState2SymphonyLamp keeps hue, saturation,
 * brightness, mode and speed through setters, while a plain state keeps commandFlag 0x00 with 0x61
 * in extraCount, plus raw red, green and blue bytes. setCctAndBrightness and setBrightness set the
 * mode first and then hand a derived colour to setRgbColor, which writes it and updates power.
 * getStateFlag reads the mode back from either layout, and getStatusModeType uses it to choose RGB
 * or dynamic.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState2SymphonyLamp;

import util.ColorUtils;
import util.HexUtils;

public abstract class RGBSymphonyDeviceInfo extends BaseDeviceInfo {

    public RGBSymphonyDeviceInfo(DeviceInfo model) {
        super(model);
    }

    @Override
    public void setRgbColor(int rgbColor) {
        if (null == this.deviceState) {
            return;
        }

        boolean on = true;
        int r = Color.red(rgbColor);
        int g = Color.green(rgbColor);
        int b = Color.blue(rgbColor);

        if (this.deviceState instanceof DeviceState2SymphonyLamp) {
            float[] hsv = new float[3];
            Color.colorToHSV(rgbColor, hsv);
            DeviceState2SymphonyLamp state = (DeviceState2SymphonyLamp) deviceState;
            // Hue is stored in degrees, and saturation and brightness as truncated percentages;
            // pure red gives 0, 100 and 100. Speed is set to 240 on every colour write.
            state.setHue((int) hsv[0]);
            state.setSaturation((int) (hsv[1] * 100));
            state.setBrightness((int) (hsv[2] * 100));
            state.setMode(0x61);
            state.setSpeed(240);
        } else {
            // On a plain state the mode lives in extraCount and commandFlag is cleared;
            // getStateFlag combines the two to read it back.
            deviceState.commandFlag = (byte) 0x00;
            this.deviceState.extraCount = 0x61;
            this.deviceState.red = (byte) (r);
            this.deviceState.green = (byte) (g);
            this.deviceState.blue = (byte) (b);
        }

        // Power is switched off only for black, and is left alone while an acknowledgement is
        // pending.
        if (!isWaitingForAck()) {
            if (r == 0 && g == 0 && b == 0) on = false;
            setPowerState(on);
        }
    }

    @Override
    public void setCctAndBrightness(int cct, int brightness) {
        if (null == this.deviceState) {
            return;
        }
        if (this.deviceState instanceof DeviceState2SymphonyLamp) {
            DeviceState2SymphonyLamp state = (DeviceState2SymphonyLamp) deviceState;
            state.setMode(0x61);
        } else {
            this.deviceState.commandFlag = (byte) 0x00;
            this.deviceState.extraCount = 0x61;
        }

        // The mapped value is the share of cct in cct + brightness.
        int rgbColor = ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0, 1, 2000, 9000, cct * 1f / (cct + brightness)));
        // setRgbColor writes the same mode again, so the mode set above is kept.
        setRgbColor(rgbColor);
    }

    @Override
    public int getRgbColor() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2SymphonyLamp) {
            DeviceState2SymphonyLamp state = (DeviceState2SymphonyLamp) deviceState;
            float[] hsv = new float[3];
            // Reads hue, saturation and brightness the same way setRgbColor stores them.
            hsv[0] = state.getHue();
            hsv[1] = (float) (((double) state.getSaturation()) / 100);
            hsv[2] = (float) (((double) state.getBrightness()) / 100);
            return Color.HSVToColor(hsv);
        }
        return Color.rgb(
                deviceState.red & 0xff,
                deviceState.green & 0xff,
                deviceState.blue & 0xff);
    }

    @Override
    public void setBrightness(int brightness) {
        if (null == this.deviceState) {
            return;
        }

        if (this.deviceState instanceof DeviceState2SymphonyLamp) {
            DeviceState2SymphonyLamp state = (DeviceState2SymphonyLamp) deviceState;
            state.setMode(0x61);
        } else {
            this.deviceState.commandFlag = (byte) 0x00;
            this.deviceState.extraCount = 0x61;
        }
        // A grey of equal channels carries the brightness. A value of 0 yields black and powers
        // the lamp off unless an acknowledgement is pending.
        setRgbColor(Color.rgb(brightness, brightness, brightness));
    }

    @Override
    public int getStateFlag() {
        if (null == this.deviceState) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2SymphonyLamp) {
            DeviceState2SymphonyLamp state = (DeviceState2SymphonyLamp) deviceState;
            return state.getMode();
        }
        // extraCount goes first and commandFlag second into HexUtils.bytesToInt. The value
        // getStatusModeType compares against is whatever bytesToInt makes of this pair.
        byte bytes[] = {(byte) this.deviceState.extraCount, this.deviceState.commandFlag};
        return HexUtils.bytesToInt(bytes);
    }

    @Override
    public String getBrightnessLabel() {
        if (null == this.deviceState) {
            return "Offline";
        }

        int rgb = getRgbColor();
        float brightness = ColorUtils.getBrightness(rgb);
        brightness *= 100;
        // The label is ColorUtils.getBrightness of the stored colour, scaled by 100 and rounded.
        String brightnessLabel = String.valueOf(Math.round(brightness));
        return App.getInstance().getString(R.string.str_Brightness) + brightnessLabel + "%";
    }

    @Override
    public StatusModeType getStatusModeType() {
        if (null == this.deviceState) {
            return StatusModeType.StatusModeType_NONE;
        }
        // Only three flag values count as static colour here, unlike the five used by the
        // standard-lamp classes.
        if ((getStateFlag() == 0x61) || (getStateFlag() == 0x62) || (getStateFlag() == 0x63)) {
            return StatusModeType.StatusModeType_RGB;
        } else {
            return StatusModeType.StatusModeType_Dynamic;
        }
    }
}
