/*
 * Stores white-only lights as two percentages: cctValue is the cold share of the warm-plus-cold
 * sum, and brightness is that sum as a percent of 255. getCctValue and getBrightness turn them
 * back into the two 0..255 channel levels. setCctValue and setBrightness each invert one of those
 * getters against the current brightness byte.
 */
package com.welrerio.wifi.Device.BaseType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;

public abstract class StandardCCTDeviceInfo extends BaseDeviceInfo {
    public StandardCCTDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getCctValue() {
        if (this.deviceState == null) {
            return 0;
        }
        float byteValue = (this.deviceState.brightness.byteValue() & 255) / 100.0f;
        // With cctValue 33 and brightness 58 this gives (67 / 100 * 255) * 0.58 = 99, close to the
        // 100 written; truncation loses the rest.
        return (int) ((((100.0f - (this.deviceState.cctValue.byteValue() & 255)) / 100.0f) * 255.0f) * byteValue);
    }

    @Override
    public void setCctValue(int i10) {
        float brightness = this.deviceState.brightness.byteValue() & 255;
        // Inverse of getCctValue: for brightness 58 and i10 = 99, 99 / 147.9 = 0.669, so cctValue
        // becomes 33.
        this.deviceState.cctValue = (byte) (int) ((1.0f - i10 / (brightness / 100.0f * 255.0f)) * 100.0f);
    }

    @Override
    public void setCctAndBrightness(int i10, int i11) {
        // Example: i10 = 100 and i11 = 50 give sum 150, cctValue 5000 / 150 = 33 and brightness
        // 15000 / 255 = 58, both truncated by integer division.
        int i12 = i10 + i11;
        // The cold share is scaled to percent of the sum. The sum 0
        // is guarded.
        this.deviceState.cctValue = (byte) (i12 == 0 ? 0 : (i11 * 100) / i12);
        this.deviceState.brightness = (byte) ((i12 * 100) / 255);
    }

    @Override
    public String getBrightnessLabel() {
        if (this.deviceState == null) {
            return "Offline";
        }
        float brightness = this.deviceState.brightness.byteValue() & 255;
        // The brightness byte is already a percent. Concatenating the float shows it with one
        // decimal, e.g. 58.0%.
        return App.getInstance().getString(R.string.str_Brightness) + brightness + '%';
    }

    @Override
    public void setBrightness(int i10) {
        float brightness = this.deviceState.brightness.byteValue() & 255;
        // Inverse of getBrightness, so it writes cctValue: for brightness 58 and i10 = 48, 48 /
        // 147.9 * 100 = 32.
        this.deviceState.cctValue = (byte) (int) ((i10 / (brightness / 100.0f * 255.0f)) * 100.0f);
    }

    @Override
    public int getBrightness() {
        if (this.deviceState == null) {
            return 0;
        }
        float byteValue = (this.deviceState.brightness.byteValue() & 255) / 100.0f;
        // For cctValue 33 and brightness 58: (0.33 * 255) * 0.58 = 48, about the 50 written.
        return (int) ((((this.deviceState.cctValue.byteValue() & 255) / 100.0f) * 255.0f) * byteValue);
    }

    @Override
    public BaseDeviceInfo.StatusModeType getStatusModeType() {
        if (this.deviceState == null) {
            return BaseDeviceInfo.StatusModeType.StatusModeType_NONE;
        }
        return BaseDeviceInfo.StatusModeType.StatusModeType_CCT;
    }
}
