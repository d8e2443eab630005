/*
 * Drives a warm/cool white light, keeping a CCT value and a brightness value in the shared device
 * state. It handles two storage layouts. A plain state uses red for CCT and green for brightness.
 * A DeviceState2StandardLamp keeps blue as the total level in percent and white as brightness's
 * percent share of that total. Each getter converts the lamp layout back to 0–255 values, and each
 * setter converts forward, writes mode or command flag 97, then calls initDevice to update the
 * power state.
 */
package com.welrerio.wifi.Device.BaseType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceState2StandardLamp;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

import util.ColorUtils;

public abstract class CCTDeviceInfo extends BaseDeviceInfo {
    public CCTDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getBrightnessLabel() {
        if (this.deviceState == null) {
            return "Offline";
        }
        // The label sums both channels: CCT 102 plus brightness 102 is 204/255, shown as 80%.
        float cctValue = (getCctValue() + getBrightness()) / 255.0f;
        StringBuilder brightnessValue = new StringBuilder();
        brightnessValue.append(App.getInstance().getString(R.string.str_Brightness));
        brightnessValue.append(Math.round(cctValue * 100.0f));
        brightnessValue.append("%");
        return brightnessValue.toString();
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT;
    }

    @Override
    public int getRgbColor() {
        if (this.deviceState == null) {
            return 0;
        }
        return -1;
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
            // The total level minus the brightness part leaves the CCT part: blue 80 gives 204,
            // less brightness 102, so 102.
            return (int) (deviceState2StandardLamp.getBlue() * 255 / 100.0d - brightness);
        }
        return deviceState.red & 255;
    }

    @Override
    public int getBrightness() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        if (deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) deviceState;
            // Brightness is white's share of the total level: white 50 and blue 80 give 127.5 ×
            // 0.8 = 102, rounded up.
            return (int) Math.ceil(deviceState2StandardLamp.getWhite() * 255 / 100.0d * deviceState2StandardLamp.getBlue() / 100.0d);
        }
        return deviceState.green & 255;
    }

    @Override
    public void setCctAndBrightness(int i, int i2) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            // White becomes brightness's percentage of the sum, and blue becomes the sum as a
            // percentage of 255: (100, 155) gives white 61 and blue 100. With both inputs 0, 0f/0
            // is NaN and Math.round returns 0.
            int total = i2 + i;
            deviceState2StandardLamp.setWhite(Math.round(i2 * 1.0f / total * 100.0f));
            deviceState2StandardLamp.setBlue((int) (total / 255.0d * 100.0d));
            // Green is written as 15 here and in every other lamp branch of this class.
            deviceState2StandardLamp.setGreen(15);
        } else {
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.red = (byte) i;
            this.deviceState.green = (byte) i2;
        }
        initDevice();
    }

    @Override
    public void setRgbColor(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            // Only the colour's brightness is kept. On a lamp it becomes the total level with a
            // fixed half white share; otherwise it is split 128:127 across red and green.
            float level = ColorUtils.getBrightness(i);
            deviceState2StandardLamp.setWhite(50);
            deviceState2StandardLamp.setBlue((int) (level * 100.0f));
            deviceState2StandardLamp.setGreen(15);
        } else {
            float level = ColorUtils.getBrightness(i);
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.red = (byte) Math.round(level * 128.0f);
            this.deviceState.green = (byte) Math.round(level * 127.0f);
        }
        initDevice();
        if (this.deviceState == null) {
            return;
        }
        float level = ColorUtils.getBrightness(i);
        this.deviceState.red = (byte) Math.round(128.0f * level);
        this.deviceState.green = (byte) Math.round(level * 127.0f);
        initDevice();
    }

    @Override
    public void setBrightness(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            // White 100 puts the whole level into brightness, so getCctValue reads back 0.
            deviceState2StandardLamp.setWhite(100);
            // i runs 0–255 and blue runs 0–100: 128 gives (int) 50.2 = 50.
            deviceState2StandardLamp.setBlue((int) (((double) i) / 255.0d * 100.0d));
            deviceState2StandardLamp.setGreen(15);
        } else {
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.red = (byte) 0;
            this.deviceState.green = (byte) i;
        }
        initDevice();
    }

    @Override
    public StatusModeType getStatusModeType() {
        if (this.deviceState == null) {
            return StatusModeType.StatusModeType_NONE;
        }
        return StatusModeType.StatusModeType_CCT;
    }

    @Override
    public void setCctValue(int i) {
        if (this.deviceState == null) {
            return;
        }
        if (this.deviceState instanceof DeviceState2StandardLamp) {
            DeviceState2StandardLamp deviceState2StandardLamp = (DeviceState2StandardLamp) this.deviceState;
            deviceState2StandardLamp.setMode(97);
            deviceState2StandardLamp.setGreen(15);
            // White 0 gives the full level to CCT, the inverse of setBrightness; delay, level and
            // saturation are also cleared.
            deviceState2StandardLamp.setWhite(0);
            deviceState2StandardLamp.setBlue((int) (((double) i) / 255.0d * 100.0d));
            deviceState2StandardLamp.setDelay(0);
            deviceState2StandardLamp.setLevel(0);
            deviceState2StandardLamp.setSaturation(0);
        } else {
            this.deviceState.commandFlag = (byte) 97;
            this.deviceState.red = (byte) i;
            this.deviceState.green = (byte) 0;
        }
        initDevice();
    }

    @Override
    protected void initDevice() {
        if (this.deviceState == null) {
            return;
        }
        // While an acknowledgement is pending, the power state is left unchanged. Otherwise the
        // light counts as on when either red or green is nonzero.
        if (!isWaitingForAck()) {
            boolean z = (this.deviceState.red & 255) > 0 || (this.deviceState.green & 255) > 0;
            setPowerState(z);
        }
    }
}
