/*
 * Drives a light with both RGB and white channels. It translates colour ints and 0–255 CCT and
 * brightness values to and from two state layouts. A plain DeviceState keeps red, green and blue
 * plus separate cctValue and brightness bytes. A DeviceState2StandardLamp keeps the colour as HSV
 * in delay, level and saturation, and the white part as blue (total level in percent) and white
 * (brightness share in percent). Each setter writes mode or command flag 97 and calls initDevice,
 * which sets power from whether anything is lit. getStatusModeType combines the wiring mode and
 * state flag to pick a display mode.
 */
package com.welrerio.wifi.Device.BaseType;

import android.graphics.Color;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;

import util.ColorUtils;

public abstract class RGBCWBothDeviceInfo extends BaseDeviceInfo {
    @Override
    public void setCctAndBrightness(int i, int i2) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            int total = i2 + i;
            deviceState2StandardLamp.setWhite(Math.round(i2 * 1.0f / total * 100.0f));
            deviceState2StandardLamp.setBlue((int) (total / 255.0d * 100.0d));
            // Green depends on whether a colour value is stored: 90 when saturation is nonzero, 15
            // otherwise; setBrightness and setCctValue apply the same rule.
            deviceState2StandardLamp.setGreen(deviceState2StandardLamp.getSaturation() != 0 ? 90 : 15);
        } else {
            this.deviceState.commandFlag = (byte) 97;
            // On a plain state, setting both white values clears all three RGB bytes, so no colour
            // remains stored.
            this.deviceState.red = (byte) 0;
            this.deviceState.green = (byte) 0;
            this.deviceState.blue = (byte) 0;
            this.deviceState.cctValue = (byte) i;
            this.deviceState.brightness = (byte) i2;
        }
        initDevice();
    }

    @Override
    public String getBrightnessLabel() {
        if (this.deviceState == null) {
            return "Offline";
        }
        float rgbLevel = ColorUtils.getBrightness(getRgbColor());
        // Each white byte is rounded to a percent before adding: CCT 128 and brightness 64 give 50
        // + 25 = 75.
        int round = Math.round((((float) (this.deviceState.cctValue & 255)) * 100.0f) / 255.0f) + Math.round((((float) (this.deviceState.brightness & 255)) * 100.0f) / 255.0f);
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            // On a lamp, the stored total level in blue replaces the sum.
            round = ((DeviceState2StandardLamp) this.deviceState).getBlue();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RGB: ");
        stringBuilder.append(Math.round(rgbLevel * 100.0f));
        stringBuilder.append("%,CCT: ");
        stringBuilder.append(round);
        stringBuilder.append("%");
        return stringBuilder.toString();
    }

    @Override
    public int getCctValue() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        if (deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) deviceState;
            int brightness = getBrightness();
            // This is blue's total minus the white share: blue 60 and white 50 give 153 −
            // ceil(76.5) = 153 − 77 = 76.
            return (int) (deviceState2StandardLamp.getBlue() * 255 / 100.0d - brightness);
        }
        return deviceState.cctValue & 255;
    }

    @Override
    public int getRgbColor() {
        if (this.deviceState == null) {
            return 0;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            // Delay holds the hue in degrees, level the saturation and saturation the value, each
            // in percent, matching what setRgbColor stores.
            return Color.HSVToColor(new float[]{(float) deviceState2StandardLamp.getDelay(), (float) (((double) deviceState2StandardLamp.getLevel()) / 100.0d), (float) (((double) deviceState2StandardLamp.getSaturation()) / 100.0d)});
        }
        // Masking restores 0–255 per channel before packing an opaque colour.
        return Color.rgb(this.deviceState.red & 255, this.deviceState.green & 255, this.deviceState.blue & 255);
    }

    public RGBCWBothDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getBrightness() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        if (deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) deviceState;
            return (int) Math.ceil(deviceState2StandardLamp.getWhite() * 255 / 100.0d * deviceState2StandardLamp.getBlue() / 100.0d);
        }
        return deviceState.brightness & 255;
    }

    @Override
    public int getStateFlag() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        if (deviceState instanceof DeviceState2StandardLamp) {
            // On a lamp, the mode written by the setters serves as the state flag.
            return ((DeviceState2StandardLamp) deviceState).getMode();
        }
        return super.getStateFlag();
    }

    @Override
    public StatusModeType getStatusModeType() {
        if (this.deviceState == null) {
            return StatusModeType.StatusModeType_NONE;
        }
        // Flags 97, 98 and 99 give a fixed mode and any other flag gives Dynamic. Wiring modes 6
        // and 7 ignore the flag, and an unlisted wiring mode gives NONE.
        switch (getWiringMode()) {
            case 1:
                if (!(getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99)) {
                    return StatusModeType.StatusModeType_Dynamic;
                }
                return StatusModeType.StatusModeType_RGB;
            case 2:
            case 3:
                if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
                    return StatusModeType.StatusModeType_RGB_W_Both;
                }
                return StatusModeType.StatusModeType_Dynamic;
            case 4:
            case 5:
                if (getStateFlag() == 97 || getStateFlag() == 98 || getStateFlag() == 99) {
                    // A colour whose brightness is 0 reports CCT instead of RGB, as after
                    // setCctAndBrightness on a plain state zeroes red, green and blue.
                    return ColorUtils.getBrightness(getRgbColor()) > 0.0f ? StatusModeType.StatusModeType_RGB : StatusModeType.StatusModeType_CCT;
                } else {
                    return StatusModeType.StatusModeType_Dynamic;
                }
            case 6:
                return StatusModeType.StatusModeType_Cool;
            case 7:
                return StatusModeType.StatusModeType_CCT;
            default:
                return StatusModeType.StatusModeType_NONE;
        }
    }

    @Override
    public void setBrightness(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            // White 100 sends the whole level to brightness, so getCctValue reads 0 afterwards; i
            // = 255 gives blue 100.
            deviceState2StandardLamp.setWhite(100);
            deviceState2StandardLamp.setBlue((int) (((double) i) / 255.0d * 100.0d));
            deviceState2StandardLamp.setGreen(deviceState2StandardLamp.getSaturation() != 0 ? 90 : 15);
        } else {
            this.deviceState.commandFlag = (byte) 97;
            // Zeroing cctValue makes the label's CCT sum equal brightness alone; the RGB bytes
            // stay as they were.
            this.deviceState.cctValue = (byte) 0;
            this.deviceState.brightness = (byte) i;
        }
        initDevice();
    }

    @Override
    protected void initDevice() {
        if (this.deviceState == null) {
            return;
        }
        // This is skipped while an acknowledgement is pending. Otherwise power is on when any
        // colour or white byte is nonzero, or, on a lamp, when the colour value (saturation) or
        // the total white level (blue) is nonzero.
        if (!isWaitingForAck()) {
            boolean z;
            if (this.deviceState instanceof DeviceState2StandardLamp) {
                DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
                z = (deviceState2StandardLamp.getSaturation() == 0 && deviceState2StandardLamp.getBlue() == 0) ? false : true;
            } else {
                z = (this.deviceState.red == (byte) 0 && this.deviceState.green == (byte) 0 && this.deviceState.blue == (byte) 0 && this.deviceState.cctValue == (byte) 0 && this.deviceState.brightness == (byte) 0) ? false : true;
            }
            setPowerState(z);
        }
    }

    @Override
    public void setRgbColor(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            float[] fArr = new float[3];
            // colorToHSV fills hue 0–360, saturation 0–1 and value 0–1; pure red 0xFFFF0000 stores
            // delay 0, level 100 and saturation 100.
            Color.colorToHSV(i, fArr);
            deviceState2StandardLamp.setDelay((int) fArr[0]);
            deviceState2StandardLamp.setLevel((int) (fArr[1] * 100.0f));
            deviceState2StandardLamp.setSaturation((int) (fArr[2] * 100.0f));
            deviceState2StandardLamp.setMode(97);
            // Green is 90 when a white level is also stored and 240 when only colour is set.
            deviceState2StandardLamp.setGreen(deviceState2StandardLamp.getBlue() != 0 ? 90 : 240);
        } else {
            // setRgbColor leaves cctValue and brightness untouched, so a plain state holds colour
            // and white together.
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.red = (byte) Color.red(i);
            this.deviceState.green = (byte) Color.green(i);
            this.deviceState.blue = (byte) Color.blue(i);
        }
        initDevice();
    }

    @Override
    public void setCctValue(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            // White 0 leaves the whole level to CCT, mirroring setBrightness.
            deviceState2StandardLamp.setWhite(0);
            deviceState2StandardLamp.setBlue((int) ((((double) i) / 255.0d) * 100.0d));
            deviceState2StandardLamp.setGreen(deviceState2StandardLamp.getSaturation() != 0 ? 90 : 15);
        } else {
            // Brightness is cleared while the RGB bytes are kept.
            this.deviceState.brightness = (byte) 0;
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.cctValue = (byte) i;
        }
        initDevice();
    }
}
