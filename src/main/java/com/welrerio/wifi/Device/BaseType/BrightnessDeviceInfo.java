/*
 * Maps a single-channel dimmable light onto the shared device state. Brightness is stored in and
 * read from the red byte alone, and each setter that changes it then calls initDevice. That same
 * byte answers both getBrightness and getCctValue, and the status mode is always Cool.
 */
package com.welrerio.wifi.Device.BaseType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import util.ColorUtils;

public abstract class BrightnessDeviceInfo extends BaseDeviceInfo {
    @Override
    public int getRgbColor() {
        // -1 is the ARGB int with every bit set; no stored colour is read.
        return -1;
    }

    @Override
    public void setCctAndBrightness(int i, int i2) {
        // Divide then multiply by 255 cancels, so this stores i + i2 capped at 255; 200 +
        // 100 = 300 stores 255.
        setBrightness((byte) Math.round(((float) Math.min(i + i2, 255)) / 255.0f * 255.0f));
        initDevice();
    }

    public BrightnessDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getBrightnessLabel() {
        // The 0–255 byte becomes a fraction so the label can show a percentage: 191 gives 0.749
        // and then 75%.
        float brightness = getBrightness() / 255.0f;
        StringBuilder brightnessValue = new StringBuilder();
        brightnessValue.append(App.getInstance().getString(R.string.str_Brightness));
        brightnessValue.append(Math.round(brightness * 100.0f));
        brightnessValue.append("%");
        return brightnessValue.toString();
    }

    @Override
    public int getCctValue() {
        if (deviceState == null) {
            return 0;
        }
        // Masking with 255 turns the signed byte back into 0–255, so a stored (byte) 200 reads as
        // 200, not -56.
        return deviceState.red & 255;
    }

    @Override
    public int getBrightness() {
        if (this.deviceState == null) {
            return 0;
        }
        return this.deviceState.red & 255;
    }

    @Override
    public void setRgbColor(int i) {
        if (this.deviceState == null) {
            return;
        }
        // Only the colour's brightness survives and the hue is dropped; a level of 0.5 stores
        // round(127.5) = 128.
        this.deviceState.red = (byte) Math.round(ColorUtils.getBrightness(i) * 255.0f);
        initDevice();
    }

    @Override
    public void setBrightness(int i) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.red = (byte) i;
        initDevice();
    }

    @Override
    public StatusModeType getStatusModeType() {
        return StatusModeType.StatusModeType_Cool;
    }
}
